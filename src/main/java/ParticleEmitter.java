// Simple particle emitter that spawns and animates sprite particles
public class ParticleEmitter
{
  // Pool of particles handled by the emitter
  private Particle[] particles;
  // Animation frames that can be used by each particle
  private FrameAnimator[] frames;
  // Origin point where particles start
  private int originX;
  private int originY;
  // Horizontal and vertical spread around the origin
  private int spreadX;
  private int spreadY;
  // Emission rate value, only stored and copied
  private int emitRate;
  // Maximum particles alive at the same time
  private int capacity;
  // Time after which no more particles are emitted (0 means no limit)
  private int delay;
  // Time elapsed since the emitter was reset
  private int elapsed;
  // Interval between two particle bursts
  private int interval;
  // Elapsed time of the last burst
  private int lastSpawn;
  // Search for a free particle from the beginning of the pool
  private boolean firstFree = true;
  // Select frames randomly instead of sequentially
  private boolean randomFrame = true;
  // Done flag set by the owner
  private boolean done;
  // Use the animation's total duration as the launch angle
  private boolean rotateWithFrame;
  // Current index when frames are used sequentially
  private int frameCursor;
  // Angle range in which particles are launched
  private int minAngle;
  private int maxAngle;
  // Particle movement speed range
  private int minSpeed;
  private int maxSpeed;
  // Constant drift force applied to particles
  private int driftX;
  private int driftY;
  // Initial scale range for a particle
  private int minScale;
  private int maxScale;
  // Initial alpha range for a particle
  private int minAlpha;
  private int maxAlpha;
  // Gravity force applied to particles
  private int gravityX;
  private int gravityY;

  //== Pick alpha randomly instead of sweeping through the range
  private boolean randomAlpha = true;

  //== Current alpha value when sweeping through the range
  private int nextAlpha = Integer.MIN_VALUE;

  //== Step added to the alpha sweep for each particle
  private int alphaStep;

  //== Create an empty copy of this emitter
  public ParticleEmitter copy()
  {
    // Needs setCapacity and setFrames called first. Configuration and frames are duplicated; the
    // new pool starts with no active particles and zero time.
    ParticleEmitter copy = new ParticleEmitter();
    copy.setCapacity(particles.length);
    copy.frames = new FrameAnimator[frames.length];
    for (int i = 0; i < frames.length; i++) 
      copy.frames[i] = frames[i].copy();
    copy.originX = originX;
    copy.originY = originY;
    copy.spreadX = spreadX;
    copy.spreadY = spreadY;
    copy.emitRate = emitRate;
    copy.delay = delay;
    copy.interval = interval;
    copy.lastSpawn = 0;
    copy.firstFree = firstFree;
    copy.randomFrame = randomFrame;
    copy.done = done;
    copy.rotateWithFrame = rotateWithFrame;
    copy.randomAlpha = randomAlpha;
    copy.alphaStep = alphaStep;
    copy.minAngle = minAngle;
    copy.maxAngle = maxAngle;
    copy.minSpeed = minSpeed;
    copy.maxSpeed = maxSpeed;
    copy.driftX = driftX;
    copy.driftY = driftY;
    copy.minScale = minScale;
    copy.maxScale = maxScale;
    copy.minAlpha = minAlpha;
    copy.maxAlpha = maxAlpha;
    copy.gravityX = gravityX;
    copy.gravityY = gravityY;
    return copy;
  }

  //== Initialize the emitter with its origin and spread area
  public ParticleEmitter(int originX, int originY, int spreadX, int spreadY)
  {
    setArea(originX, originY, spreadX, spreadY);
  }

  //== Default constructor kept empty
  public ParticleEmitter()
  {
  }
  
  //== Define the origin point and the start spread area
  public void setArea(int originX, int originY, int spreadX, int spreadY)
  {
    this.originX = originX;
    this.originY = originY;
    this.spreadX = spreadX;
    this.spreadY = spreadY;
  }

  //== Set the emission rate value
  public void setEmitRate(int emitRate)
  {
    this.emitRate = emitRate;
  }

  //== Provide the frames used when spawning particles
  public void setFrames(FrameAnimator[] frames)
  {
    this.frames = frames;
  }

  //== Change the number of particles in the pool
  public void setCapacity(int capacity)
  {
    // Replaces the whole pool, dropping live particles; capacity 0 means nothing ever spawns.
    this.capacity = capacity;
    particles = new Particle[capacity];
    for (int i = capacity; --i >= 0; ) 
      particles[i] = new Particle();
    resetEmitter();
  }

  //== Set the time after which no more particles are emitted
  public void setDelay(int delay)
  {
    this.delay = delay;
  }

  //== Update particles according to the elapsed time and origin offset
  public void update(int elapsed, int offsetX, int offsetY)
  {
    // elapsed is the time since reset, not a delta: 0 restarts the emitter, and a value not larger
    // than the previous one spawns and moves nothing.
    if (elapsed == 0) 
      resetEmitter();     
    else 
    {
      int delta = elapsed - this.elapsed;
      if (delta > 0) 
        spawnAfter(delta, offsetX, offsetY);
    }
    this.elapsed = elapsed;
  }

  //== Set the time between two particle emissions
  public void setInterval(int interval)
  {
    this.interval = interval;
  }

  //== Toggle the search for free particles from the start
  public void setFirstFree(boolean firstFree)
  {
    this.firstFree = firstFree;
  }

  //== Enable or disable random selection of animation frames
  public void setRandomFrame(boolean randomFrame)
  {
    this.randomFrame = randomFrame;
  }

  //== Choose random alpha instead of a sweep through the range
  public void setRandomAlpha(boolean randomAlpha)
  {
    this.randomAlpha = randomAlpha;
  }

  //== Set the done flag
  public void setDone(boolean done)
  {
    this.done = done;
  }

  //== Use the selected animation's total duration as the launch angle
  public void setRotateWithFrame(boolean rotateWithFrame)
  {
    this.rotateWithFrame = rotateWithFrame;
  }

  //== Define the initial launch angle range
  public void setMinAngle(int minAngle)
  {
    this.minAngle = minAngle;
  }

  public void setMaxAngle(int maxAngle)
  {
    this.maxAngle = maxAngle;
  }

  //== Define the initial speed range of a particle
  public void setMinSpeed(int minSpeed)
  {
    this.minSpeed = minSpeed;
  }

  public void setMaxSpeed(int maxSpeed)
  {
    this.maxSpeed = maxSpeed;
  }

  //== Set the horizontal and vertical drift applied to each particle
  public void setDriftX(int driftX)
  {
    this.driftX = driftX;
  }

  public void setDriftY(int driftY)
  {
    this.driftY = driftY;
  }

  //== Define the initial scale range of particles
  public void setMinScale(int minScale)
  {
    this.minScale = minScale;
  }

  public void setMaxScale(int maxScale)
  {
    this.maxScale = maxScale;
  }

  //== Define the initial alpha range of particles
  public void setMinAlpha(int minAlpha)
  {
    this.minAlpha = minAlpha;
  }

  public void setMaxAlpha(int maxAlpha)
  {
    this.maxAlpha = maxAlpha;
  }

  //== Set the gravity force along both axes
  public void setGravityX(int gravityX)
  {
    this.gravityX = gravityX;
  }

  public void setGravityY(int gravityY)
  {
    this.gravityY = gravityY;
  }

  //== Define the step of the alpha sweep
  public void setColorStep(int step)
  {
    // Sets the sweep step, not the running value; the running value restarts only through
    // resetEmitter.
    this.alphaStep = step;
  }

  //== Return the done flag
  public boolean isDone()
  {
    return done;
  }

  //== Check whether alpha is picked randomly
  public boolean isRandomAlpha()
  {
    return randomAlpha;
  }

  //== Check if the emitter can still spawn particles
  public boolean hasCapacityLeft()
  {
    // delay 0 means no limit; otherwise spawning stops once elapsed reaches delay, so delay 1000
    // allows spawns while elapsed is below 1000.
    if (delay == 0) 
      return true;
    return elapsed < delay;
  }

  //== Reset all particles and timers
  private void resetEmitter()
  {
    // lastSpawn is kept; spawnAfter clears it when it lies ahead of the restarted time.
    for (int i = capacity; --i >= 0; ) 
      particles[i].setActive(false);
    frameCursor = 0;
    // Integer.MIN_VALUE marks the alpha sweep as not started.
    nextAlpha = Integer.MIN_VALUE;
    elapsed = 0;
  }

  //== Process elapsed time to update existing particles and spawn new ones
  private void spawnAfter(int delta, int offsetX, int offsetY)
  {
    // The caller stores the same value afterwards; updating it here lets hasCapacityLeft see the
    // new time.
    elapsed += delta;
    int available = capacity;
    for (int i = capacity; --i >= 0; ) 
    {
      Particle particle = particles[i];
      if (particle.isActive()) 
      {
        particle.update(delta);
        // Slots are counted as used before their particle updates, so one that expires in this
        // update is only reused on the next call.
        available--;
      }
    }
    if (hasCapacityLeft()) 
    {
      // Interval 0 fills every free slot on each call.
      if (interval == 0) 
      {
        for (int i = available; --i >= 0; ) 
          spawnOne(offsetX, offsetY);
      } 
      else 
      {
        if (lastSpawn > elapsed) 
          lastSpawn = 0;
        int nextSpawn = elapsed - lastSpawn;
        if (nextSpawn >= interval) 
        {
          // Bursts owed since the last spawn, capped at the free slots: interval 100, elapsed 350
          // and lastSpawn 0 give 3.
          int count = nextSpawn / interval;
          if (count > available) 
            count = available;
          for (int i = count; --i >= 0; ) 
            spawnOne(offsetX, offsetY);
          // Setting lastSpawn to elapsed drops the remainder, which is 50 in that example.
          lastSpawn = elapsed;
        }
      }
    }
  }

  //== Spawn and configure a single particle
  private void spawnOne(int offsetX, int offsetY)
  {
    Particle particle = null;
    // firstFree takes the lowest free slot, otherwise the highest.
    if (firstFree) 
    {
      for (int i = 0; i < capacity; i++) 
      {
        if (!particles[i].isActive()) 
        {
          particle = particles[i];
          break;
        }
      }
    } 
    else 
    {
      for (int i = capacity; --i >= 0; ) 
      {
        if (!particles[i].isActive()) 
        {
          particle = particles[i];
          break;
        }
      }
    }
    // With no free slot the particle is skipped silently.
    if (particle == null) 
      return;
    int frameIndex;
    // A random pick needs at least one frame; the sequential cursor wraps with modulo.
    if (randomFrame) 
      frameIndex = FixedTrig.randomBelow(frames.length);
    else 
    {
      frameIndex = frameCursor;
      frameCursor++;
      frameCursor %= frames.length;
    }
    particle.setAnimation(frames[frameIndex]);
    particle.setPosition(originX + FixedTrig.randomBelow(spreadX) + offsetX, originY + FixedTrig.randomBelow(spreadY) + offsetY);
    // rotateWithFrame uses the total duration of the chosen animation as the angle.
    if (rotateWithFrame) 
      particle.setAngle(frames[frameIndex].getTotalDuration());
    else 
      particle.setAngle(minAngle + FixedTrig.randomBelow(maxAngle - minAngle));
    particle.setGravity(gravityX, gravityY);
    particle.setDrift(driftX, driftY);
    int speed;
    // Equal bounds skip the random draw and use the minimum.
    if (maxSpeed != minSpeed) 
      speed = minSpeed + FixedTrig.randomBelow(maxSpeed - minSpeed);
    else 
      speed = minSpeed;
    particle.setSpeed(speed);
    int scale;
    if (maxScale != minScale) 
      scale = minScale + FixedTrig.randomBelow(maxScale - minScale);
    else 
      scale = minScale;
    particle.setScale(scale);
    int alpha = minAlpha;
    if (maxAlpha != minAlpha) 
    {
      // Sweep example: min 0, max 100 and step 40 give 0, 40, 80, then 120 passes max and the next
      // particle gets 0. A negative step walks down and wraps to max; step 0 repeats min.
      if (isRandomAlpha()) 
        alpha = minAlpha + FixedTrig.randomBelow(maxAlpha - minAlpha);
      else 
      {
        if (nextAlpha == Integer.MIN_VALUE) 
          nextAlpha = minAlpha;
        alpha = nextAlpha;
        nextAlpha += alphaStep;
        if (nextAlpha < minAlpha) 
          nextAlpha = maxAlpha;
        else if (nextAlpha > maxAlpha) 
          nextAlpha = minAlpha;
      }
    }
    particle.setAlpha(alpha);
    particle.setActive(true);
  }

  //== Forward a new origin to every particle
  public void moveOrigin(int newX, int newY)
  {
    // Inactive particles are moved too.
    for (int i = 0; i < capacity; i++) 
      particles[i].moveOrigin(newX, newY);
  }
}
