/**
 * Holds one movable actor: its position, speed, facing and several byte counters, with a movement
 * box that every instance shares through static bounds. move steps posX or posY by speed and
 * clamps the result into minX..minX+rangeX and minY..minY+rangeY, so those statics must be set
 * before moving. draw subtracts a camera offset and paints a 2x7 window of image 18.
 */
public final class Player {

    public int posX;

    public int posY;

    public byte speed;

    public byte direction;

    public byte state;

    public byte cooldown;

    public byte hits;

    public byte variant;

    public byte animFrame;

    public byte health;

    public boolean flipped;

    public boolean visible;

    public byte spriteIndex;

    public boolean active;

    public static int minX;

    public static int minY;

    public static int rangeX;

    public static int rangeY;

    public Player() {
        this.active = false;
        this.posX = 50;
        this.posY = 50;
        reset();
    }

    /**
     * Randomises the facing: flipped is true about half the time because randomIndex(2) returns 0
     * or 1, and direction and variant each land in 0..3.
     */
    public final void reset() {
        this.health = 100;
        this.animFrame = 0;
        this.speed = 1;
        this.flipped = (BaseGameCanvas.randomIndex(2) == 0);
        this.direction = (byte)BaseGameCanvas.randomIndex(4);
        this.visible = true;
        this.state = 2;
        this.cooldown = 20;
        this.hits = 0;
        this.variant = (byte)BaseGameCanvas.randomIndex(4);
    }

    public final void move(byte newDirection) {
        // A value of 4 or more keeps the current direction, and the actor still steps along its
        // last heading.
        if (newDirection < 4) {
            this.direction = newDirection;
        }
        // 0 moves up (y falls), 1 right, 2 down and 3 left. A step that would pass a bound stops
        // on it: posY = minY + 1 with speed 3 ends at minY.
        switch (this.direction) {
            case 0:
                if (this.posY - this.speed >= minY) {
                    this.posY -= this.speed;
                } else {
                    this.posY = minY;
                }
                return;
            case 2:
                if (this.posY + this.speed <= minY + rangeY) {
                    this.posY += this.speed;
                } else {
                    this.posY = minY + rangeY;
                }
                return;
            case 1:
                if (this.posX + this.speed <= minX + rangeX) {
                    this.posX += this.speed;
                } else {
                    this.posX = minX + rangeX;
                }
                return;
            case 3:
                if (this.posX - this.speed >= minX) {
                    this.posX -= this.speed;
                } else {
                    this.posX = minX;
                }
                return;
        }
    }

    public final void draw(SpriteRenderer renderer, int cameraX, int cameraY) {
        int drawX = this.posX - cameraX;
        int drawY = this.posY - cameraY;
        // Nothing is drawn when either the world or the screen position is negative, so an actor
        // crossing the left or top edge disappears whole.
        if (this.posX >= 0 && this.posY >= 0 && drawX >= 0 && drawY >= 0) {
            drawSprite(renderer, drawX, drawY, this.flipped);
        }
    }

    public static final void drawSprite(SpriteRenderer renderer, int positionX, int positionY, boolean flip) {
        // The 2x7 clip shows image columns 0-1 when flipped. Otherwise the image is shifted left
        // by 2, which brings columns 2-3 into the window.
        if (flip) {
            renderer.drawImageInClip(18, positionX, positionY, 2, 7, 0, 0);
        } else {
            renderer.drawImageInClip(18, positionX, positionY, 2, 7, -2, 0);
        }
    }

}
