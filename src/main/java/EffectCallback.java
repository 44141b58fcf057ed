public interface EffectCallback {
    void onStart();

    void onHide();

    void onShow();

    void onUpdate();

    void onKeyReleased(int keyCode);

    void onKeyPressed(int keyCode);

    void onPaint(SpriteRenderer renderer);
}
