/*
 * Throttles a stream of changes: each registerChange call counts one change inside a rolling
 * one-minute window, and when the count reaches maxChangesPerMinute the limiter latches into a
 * blocked state and logs a warning. Every constructor funnels into configure, which stores the
 * settings and opens the first window at Engine.now(). Callers check isAllowed before acting. Once
 * blocked, later registerChange calls return immediately and the counters stop moving.
 */
package quarivia;

//
//  class ChangeLimiter
//
public class ChangeLimiter
{
    /**
     * Default only, since every constructor overwrites it through configure. A limit of 0 or 1
     * blocks on the first registered change, because the count is compared after incrementing.
     */
    long maxChangesPerMinute = 60;
    long changeCount = 0;
    /**
     * Start of the current one-minute counting window, in milliseconds from
     * Engine.now.
     */
    long windowStart = 0;
    /**
     * Stored by configure and reported in every log line as blockdfor.
     */
    long blockDuration = 0;
    /**
     * Holds the Engine.now() value from the moment blocking began. 0 means not blocked, and this
     * is the only state isAllowed consults.
     */
    long blockedSince = 0;
    String label = "";
    Engine engine = null;

//==========================================================================================================
//  void ChangeLimiter(Engine, maxChangesPerMinute, label)
//==========================================================================================================
    public ChangeLimiter(Engine engine, long maxChangesPerMinute, String label)
    {
        configure(engine, maxChangesPerMinute, 0, label);
    }

//==========================================================================================================
//  void ChangeLimiter(Engine, maxChangesPerMinute, blockDuration, label)
//==========================================================================================================
    public ChangeLimiter(Engine engine, long maxChangesPerMinute, long blockDuration, String label)
    {
        configure(engine, maxChangesPerMinute, blockDuration, label);
    }

//==========================================================================================================
//  void ChangeLimiter(Engine, maxChangesPerMinute, blockDuration)
//==========================================================================================================
    public ChangeLimiter(Engine engine, long maxChangesPerMinute, long blockDuration)
    {
        configure(engine, maxChangesPerMinute, blockDuration, "");
    }

//==========================================================================================================
//  void ChangeLimiter(engine, long)
//==========================================================================================================
    public ChangeLimiter(Engine engine, long maxChangesPerMinute)
    {
        configure(engine, maxChangesPerMinute, 0, "");
    }

//==========================================================================================================
//  log
//==========================================================================================================
    void log(int level, String msg)
    {
        // Messages are dropped when no engine is attached or when level is above the engine's log
        // level. The suffix reports the limiter's state, and lastchanged is the number of whole
        // seconds since windowStart.
        if (engine != null)
        if (level <= engine.logLevel)
            engine.log(level, msg + " [changelimiter " + label
                + " maxchangepermin: " + Engine.longToStr(maxChangesPerMinute)
                + ", changedcount: " + Engine.longToStr(changeCount)
                + " blockdfor: " + Engine.longToStr(blockDuration)
                + " lastchanged: " + Engine.longToStr((Engine.now()-windowStart)/1000));
    }

//==========================================================================================================
//  configure
//==========================================================================================================
    private void configure(Engine engine, long maxChangesPerMinute, long blockDuration, String label)
    {
        this.engine = engine;
        this.maxChangesPerMinute = maxChangesPerMinute;
        this.blockDuration = blockDuration;
        // Starts the counting window at construction time, so the first minute is measured from
        // here rather than from the first change.
        windowStart = Engine.now();
        this.label = label;
    }

//==========================================================================================================
//  registerChange
//==========================================================================================================
    public void registerChange()
    {
        // Once blocked, changes are no longer counted and cannot reopen a window.
        if (blockedSince != 0)
            return;
        // A new window opens when more than 60000 ms have passed since windowStart, or when the
        // difference is negative because the clock moved backwards. The count restarts at zero
        // before this change is added.
        if (((Engine.now()-windowStart) > 60*1000) || (Engine.now()-windowStart< 0))
        {
            windowStart = Engine.now();
            changeCount = 0;
        }
        changeCount++;

        // The block triggers when the limit is reached, not exceeded: with 60 allowed, the 60th
        // change in a window makes changeCount 60 and triggers the block.
        if (changeCount >= maxChangesPerMinute)
        {
            blockedSince = Engine.now();
            if (label.length() > 0)
             log(3, "EVENT,(warn) blocking changes for " + label + " (" + Engine.longToStr(changeCount) + ")");
            else
             log(3, "EVENT,(warn) blocking changes (" + Engine.longToStr(changeCount) + ")");
        }
    }

//==========================================================================================================
//  isAllowed
//==========================================================================================================
    public boolean isAllowed()
    {
        if (blockedSince == 0)
            return true;
        return false;
    }

//==========================================================================================================
//  end of class
//==========================================================================================================
}
