/**
 * One particle of a ParticleEmitter: its own copy of an animation, launched from a position at
 * an angle (65536 per turn) and speed (pixels per second), pulled by gravity (pixels per second
 * squared) and drift (pixels per second). It goes out when its animation has played through.
 */
public class Particle
{
    private boolean active;
    private FrameAnimator animation;
    private int startX;
    private int startY;
    private int angle;
    private int speed;
    private int gravityX;
    private int gravityY;
    private int driftX;
    private int driftY;
    private int scale;
    private int alpha;
    private int age;
    private int x;
    private int y;
    private int originX;
    private int originY;

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
        age = 0;
    }

    public void update(int dt)
    {
        age += dt;
        long t = age;
        x = startX + (int) ((((long) FixedTrig.cos(angle) * speed >> 15) + driftX) * t / 1000 + gravityX * t * t / 2000000);
        y = startY + (int) ((((long) FixedTrig.sin(angle) * speed >> 15) + driftY) * t / 1000 + gravityY * t * t / 2000000);
        animation.advance(dt);
        if (animation.isFinished())
            active = false;
    }

    public void setAnimation(FrameAnimator animation)
    {
        this.animation = animation.copy();
    }

    public void setPosition(int x, int y)
    {
        startX = x;
        startY = y;
        this.x = x;
        this.y = y;
    }

    public void setAngle(int angle)
    {
        this.angle = angle;
    }

    public void setGravity(int x, int y)
    {
        gravityX = x;
        gravityY = y;
    }

    public void setDrift(int x, int y)
    {
        driftX = x;
        driftY = y;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    /** The point the particle's position is relative to. */
    public void moveOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }
}
