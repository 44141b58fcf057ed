public interface EffectCallback {
    void onStart();

    void onStop();

    void onReady();

    void onReset();

    void onIndexChanged(int index);

    void onSelect(int index);

    void onAction(SpriteRenderer spriteRenderer);
}
