/*
 * Runs one worker thread per audio pipeline stage, chosen by queueType: playback decode, raw
 * playback, or recording preprocess, encode and send. Producers call addPacket, which tracks an
 * average packet size, trims the list when it grows past context.maxQueueSize, and may lower the
 * producing thread's priority while the list is long. run takes packets with takePacket and
 * dispatches them through processPacket. clearAll and dropFrom only set flags that run acts on
 * around its next take, and packetCount already subtracts the packets that a pending drop will
 * remove.
 */
package quarivia;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioQueue extends Thread {

    /**
     * Number of stage constants below, and the length of context.queueAvgTimes, which is indexed
     * by queueType.
     */
    public static final int typeMax = 5;
    public static final int playDecode = 0;
    public static final int playIo = 1;
    public static final int recPreprocess = 2;
    public static final int recEncode = 3;
    public static final int recSend = 4;
    public List packets = null;
    boolean closed = false;
    Engine context = null;
    boolean running = false;
    Session session = null;
    Connection connection = null;
    static int queueCount = 0;
    int queueId = 0;
    int queueType = 0;
    /**
     * Set to 3 after addPacket raises priority and to 4 after run does. run resets it to 0 when it
     * starts.
     */
    public int escalationLevel = 0;
    /**
     * 2 while the producing thread's priority is lowered, 3 after it has been restored. Any value
     * other than 2 allows a new lowering.
     */
    int priorityState = 0;
    int savedPriority = 0;
    Thread senderThread = null;

    /**
     * Takes the engine from the session if there is one, else from the connection. Playback stages
     * need the session and recording stages need the connection.
     */
    public AudioQueue(Session for_session, Connection for_connection, int int_type) {
        try {
            queueType = int_type;
            if (for_session != null) {
                session = for_session;
                context = session.engine;
            } else if (for_connection != null) {
                connection = for_connection;
                context = connection.engine;
            } else if (context.logLevel >= 5) {
                log(5, "WARNING, invalid AudioQueue ctor call");
            }
            packets = Collections.synchronizedList(new LinkedList());
            queueCount++;
            queueId = queueCount;
            if (context.logLevel >= 5) {
                log(5, "EVENT, create new audio queue " + Engine.intToStr(queueId));
            }
        }
        catch (Throwable e) {
            Engine.fatal("FATALCATCH: gh45ftttwff");
        }
    }

    /**
     * With neither a session nor a connection, processPacket returns false for every known stage,
     * and log output goes straight to the engine.
     */
    public AudioQueue(Engine for_engine, int int_type) {
        try {
            queueType = int_type;
            context = for_engine;
            packets = Collections.synchronizedList(new LinkedList());
            queueCount++;
            queueId = queueCount;
            if (context.logLevel >= 5) {
                log(5, "EVENT, create new audio queue " + Engine.intToStr(queueId));
            }
        }
        catch (Throwable e) {
            Engine.fatal("FATALCATCH: gh45ftttwff");
        }
    }

    /**
     * Messages at level 2 and above pass only up to context.logLevel, while levels 0 and 1 always
     * pass. Level 0 and 1 messages go out bare up to engine level 5. Every other message gets a
     * suffix with the stage, packet count and average size, and at engine level 5 or more it is
     * routed through the session or connection. Example: level 1 at engine level 7 takes the
     * suffixed, session-routed path.
     */
    void log(int int_level, String str_message) {
        if (context == null) {
            return;
        }
        if (int_level > 1 && int_level > context.logLevel) {
            return;
        }
        if (int_level < 2 && context.logLevel <= 5) {
            context.log(int_level, str_message);
        } else if (context.logLevel >= 5) {
            if (session != null) {
                session.log(int_level, str_message + " [audioqueue " + currentTypeName() + " packetcount: " + Engine.intToStr(packetCount()) + " packetsize: " + Engine.intToStr(averagePacketSize()) + "]");
            } else if (connection != null) {
                connection.log(int_level, str_message + " [audioqueue " + currentTypeName() + " packetcount: " + Engine.intToStr(packetCount()) + " packetsize: " + Engine.intToStr(averagePacketSize()) + "]");
            } else {
                context.log(int_level, str_message + " [audioqueue " + currentTypeName() + " packetcount: " + Engine.intToStr(packetCount()) + " packetsize: " + Engine.intToStr(averagePacketSize()) + "]");
            }
        } else {
            context.log(int_level, str_message + " [audioqueue " + currentTypeName() + " packetcount: " + Engine.intToStr(packetCount()) + " packetsize: " + Engine.intToStr(averagePacketSize()) + "]");
        }
    }

    public static String typeName(int int_type) {
        switch (int_type) {
        case playDecode:
            return "PlayDecode";
        case playIo:
            return "PlayIO";
        case recPreprocess:
            return "RecPreprocess";
        case recEncode:
            return "RecEncode";
        case recSend:
            return "RecSend";
        }
        return "Unknown";
    }

    String currentTypeName() {
        return typeName(queueType);
    }
    /**
     * Filled by processPacket only at log level 5 or more and only for packets of at least 10
     * bytes. flushStats averages these sums and resets them.
     */
    long statCount = 0;
    long lengthSum = 0;
    long processTimeSum = 0;
    long processStart = 0;
    long lastProcessTime = 0;

    /**
     * Stores the mean processing time in the engine's per-stage table, creating the table with -1
     * for stages that have not reported, then logs and zeroes the sums. Example: 50 packets with
     * 8000 bytes and 100 ms in total give avglength 160 and avgtime 2. Does nothing below log
     * level 5 or with no samples.
     */
    public void flushStats() {
        try {
            if (context.logLevel >= 5 && statCount > 0) {
                if (context.queueAvgTimes == null) {
                    context.queueAvgTimes = new int[typeMax];
                    for (int i = 0; i < typeMax; i++) {
                        context.queueAvgTimes[i] = -1;
                    }
                }
                context.queueAvgTimes[queueType] = (int) (processTimeSum / statCount);
                if (context.logLevel >= 5) {
                    log(5, "EVENT, audio queue stats avglength: " + Engine.longToStr(lengthSum / statCount) + " avgtime: " + Engine.longToStr(processTimeSum / statCount) + " allpackets: " + Engine.longToStr(statCount));
                }
                statCount = 0;
                lengthSum = 0;
                processTimeSum = 0;
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Stats are flushed only while closed is still false. Setting the flag and waking happen on
     * every call.
     */
    public void close() {
        try {
            if (!closed) {
                flushStats();
            }
            closed = true;
            notifyWaiters();
        }
        catch (Throwable e) {
        }
    }
    boolean clearPending = false;

    /**
     * Only requests the clear. run empties the list on its next pass, or turns the request into a
     * pending drop if the list is already empty. int_source appears only in the log.
     */
    public void clearAll(int int_source) {
        try {
            if (context.logLevel >= 9) {
                log(9, "EVENT, audio queue clear all a from: " + Engine.intToStr(int_source));
            }
            clearPending = true;
            lastActivityTime = Engine.now();
            packets.notifyAll();
        }
        catch (Throwable e) {
        }
    }
    /**
     * Set by dropFrom, and by run when a clear finds the list empty. run then discards the next
     * packet it takes and up to two more.
     */
    boolean dropPending = false;

    /**
     * Wakes nothing, so the drop takes effect after the next packet is taken.
     */
    public void dropFrom(int int_source) {
        if (context.logLevel >= 9) {
            log(9, "EVENT, audio queue dropp a from: " + Engine.intToStr(int_source));
        }
        dropPending = true;
        lastActivityTime = Engine.now();
    }

    /**
     * Removes the oldest packets at once, under the lock, so at most int_excessTarget remain.
     * Example: 10 queued with target 4 removes the first 6, while 3 queued stay untouched.
     */
    public void dropExcess(int int_excessTarget) {
        try {
            if (context.logLevel >= 9) {
                log(9, "EVENT, audio queue dropp keep: " + Engine.intToStr(int_excessTarget));
            }
            lastActivityTime = Engine.now();
            synchronized (packets) {
                int n = packets.size() - int_excessTarget;
                if (n < 1) {
                    return;
                }
                for (int i = 0; i < n; i++) {
                    packets.remove(0);
                }
            }
            lastActivityTime = Engine.now();
        }
        catch (Throwable e) {
        }
    }
    long lastActivityTime = 0;

    /**
     * True only within 100 ms after a stamp. A negative gap, as when the clock moves back, counts
     * as inactive.
     */
    public boolean isRecentlyActive() {
        if (lastActivityTime == 0) {
            return false;
        }
        if (Engine.now() - lastActivityTime < 100 && Engine.now() - lastActivityTime >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Predicts the count after pending work. It is zero while a clear is pending. With a drop
     * pending it subtracts what run will discard: the taken packet, the next head, and a middle
     * packet when more than three remain. Example: 6 queued gives 5, 4, then 3, and 2 queued give
     * 0.
     */
    public int packetCount() {
        try {
            if (clearPending) {
                return 0;
            }
            int n = packets.size();
            if (dropPending && n > 0) {
                n--;
                if (n > 0) {
                    n--;
                }
                if (n > 3) {
                    n--;
                }
            }
            return n;
        }
        catch (Throwable e) {
            return 1;
        }
    }

    /**
     * An estimate: 5 packets at an average of 240 bytes give 1200.
     */
    public int bufferedBytes() {
        return packetCount() * averagePacketSize();
    }
    /**
     * Moving average of added lengths, seeded by the first non-empty packet in addPacket.
     */
    int packetSize = 64;
    boolean sizeKnown = false;

    /**
     * Blends the mean of processed lengths with the moving average of added ones. Example: 3200
     * bytes over 10 packets gives 320, and with packetSize 160 the result is 240. With no samples
     * it is packetSize, or 64 if that is not positive.
     */
    public int averagePacketSize() {
        try {
            int ret = 0;
            if (statCount > 0) {
                ret = (int) (lengthSum / statCount + packetSize) / 2;
            }
            if (ret < 1) {
                ret = packetSize;
                if (ret < 1) {
                    ret = 64;
                }
            }
            return ret;
        }
        catch (Throwable e) {
            return packetSize;
        }
    }

    public void notifyWaiters() {
        try {
            if (packets == null) {
                return;
            }
            packets.notifyAll();
        }
        catch (Throwable e) {
            // wake the consumer by queueing an empty marker packet instead
            try {
                Packet tmp = new Packet();
                tmp.tag = 98222;
                addPacket(tmp);
            }
            catch (Throwable e1) {
            }
        }
    }

    /**
     * Hands one packet to the stage picked by queueType. Returns decodeAndPlay's result for
     * playback decode and true for the other known stages and for an unknown type. Returns false
     * when closed, when the session or connection it needs is missing, or on an exception.
     */
    boolean processPacket(Packet for_packet) {
        try {
            if (closed) {
                return false;
            }
            boolean bool_ret = true;
            processStart = Engine.now();
            if (context.logLevel >= 11) {
                log(11, "EVENT, AudioQueue process " + for_packet.describe());
            }
            switch (queueType) {
            case playDecode:
                if (session == null) {
                    return false;
                }
                bool_ret = session.decodeAndPlay(for_packet.data, for_packet.length, for_packet.payloadType, for_packet.sequence, for_packet.timestamp, for_packet.tag);
                break;

            case playIo:
                if (session == null) {
                    return false;
                }
                session.playRaw(for_packet.data, for_packet.length, for_packet.tag);
                break;

            case recPreprocess:
                if (connection == null) {
                    return false;
                }
                connection.preprocess(for_packet.data, for_packet.length);
                break;

            case recEncode:
                if (connection == null) {
                    return false;
                }
                connection.encode(for_packet.data, for_packet.length);
                break;

            case recSend:
                if (connection == null) {
                    return false;
                }
                connection.send(for_packet.data, for_packet.length);
                break;

            default:
                log(3, "WARNING, invalid audioqueue type " + Engine.intToStr(queueType));
            }
            // Timing and sizes are recorded only at log level 5 or more. Below that,
            // lastProcessTime keeps its old value.
            if (context.logLevel >= 5) {
                lastProcessTime = Engine.now() - processStart;
                if (lastProcessTime > 800) {
                    log(3, "WARNING, AudioQueue process took " + Engine.longToStr(lastProcessTime) + " msec for " + for_packet.describe());
                }
                if (for_packet.length >= 10) {
                    lengthSum += for_packet.length;
                    statCount++;
                    processTimeSum += lastProcessTime;
                }
            }
            return bool_ret;
        }
        catch (Throwable e) {
            context.logException(3, "AudioQueueProcess", e);
        }
        return false;
    }
    /**
     * Grows while the list stays above a third of context.maxQueueSize and decays once the list
     * falls back. Above 200 it forces single-packet drops.
     */
    int pressure = 0;

    /**
     * Updates the size average and applies the overflow and pressure rules under the list lock,
     * then appends and notifies, then adjusts thread priorities. Returns false for a null list or
     * packet, or when an exception comes before the append.
     */
    public boolean addPacket(Packet for_packet) {
        boolean bool_ret = false;
        try {
            if (packets == null || for_packet == null) {
                return false;
            }
            if (context.logLevel >= 11) {
                log(11, "EVENT, AudioQueue add " + for_packet.describe());
            }
            if (for_packet.length > 0) {
                if (!sizeKnown) {
                    packetSize = for_packet.length;
                    sizeKnown = true;
                } else {
                    // Keeps four fifths of the old average: 160 followed by a 320-byte packet
                    // gives (640 + 320) / 5 = 192.
                    packetSize = (packetSize * 4 + for_packet.length) / 5;
                }
            }
            synchronized (packets) {
                int int_size = packets.size();
                // Skipped while closed or stopping. Above a third of the limit pressure grows by
                // 1, above half by 3 in total, and above the limit the list is trimmed. Example
                // with maxQueueSize 30: 11 queued adds 1, 16 adds 3, and 31 triggers trimming.
                if (int_size * 3 > context.maxQueueSize && !closed && !context.stopping) {
                    pressure++;
                    if (int_size * 2 > context.maxQueueSize) {
                        pressure += 2;
                        if (int_size > context.maxQueueSize) {
                            try {
                                // takePacket stamps lastOverflowTime whenever it finds the list
                                // empty, so these windows measure the time since the consumer last
                                // drained the list. Within 10 s the count restarts. Within 30 s it
                                // is capped at 3 and lowered by one. Within 60 s it is lowered by
                                // one, and after that it is kept.
                                if (overflowCount > 0 && lastOverflowTime != 0) {
                                    if (Engine.now() - lastOverflowTime < 10000) {
                                        overflowCount = 0;
                                    } else if (Engine.now() - lastOverflowTime < 30000) {
                                        if (overflowCount > 3) {
                                            overflowCount = 3;
                                        }
                                        overflowCount--;
                                    } else if (Engine.now() - lastOverflowTime < 60000) {
                                        overflowCount--;
                                    }
                                }
                                overflowCount++;
                                pressure = 150;
                                int n;
                                // Repeated overflows without a recent drain remove more. Two
                                // thirds go after a third overflow and 40 s, half after a second
                                // overflow and 20 s, and a third otherwise. Example: with 31
                                // queued and a fresh count, 10 are removed, leaving 21 before the
                                // new packet.
                                if (overflowCount > 2 && (lastOverflowTime == 0 || Engine.now() - lastOverflowTime > 40000)) {
                                    n = int_size * 2 / 3;
                                } else if (overflowCount > 1 && (lastOverflowTime == 0 || Engine.now() - lastOverflowTime > 20000)) {
                                    n = int_size / 2;
                                } else {
                                    n = int_size / 3;
                                }
                                if (context.logLevel >= 3) {
                                    log(3, "WARNING," + currentTypeName() + " queue size overflow " + Engine.intToStr(packets.size()) + " (" + Engine.intToStr(averagePacketSize()) + "). dropp " + Engine.intToStr(n) + " packets");
                                }
                                // The oldest packets go first. If the list did not shrink as far
                                // as expected, it is emptied completely.
                                int int_newsize = packets.size() - n;
                                for (int i = 0; i < n; i++) {
                                    packets.remove(0);
                                }
                                if (packets.size() > int_newsize) {
                                    if (context.logLevel >= 3) {
                                        log(3, "WARNING," + currentTypeName() + " queue remove failed (" + Engine.intToStr(packets.size()) + "/" + Engine.intToStr(int_newsize) + ")");
                                    }
                                    packets.clear();
                                }
                            }
                            catch (Throwable e) {
                                context.logException(3, "AudioQueueAddDataOverflow", e);
                                try {
                                    packets.clear();
                                }
                                catch (Throwable e1) {
                                }
                            }
                        }
                    }
                    // If the list has not drained for 20 s, pressure over 200 drops the oldest
                    // packet and resets pressure to 150. After an overflow sets 150, 17 more adds
                    // above half the limit, at 3 each, reach 201.
                    if (pressure > 200 && (lastOverflowTime == 0 || Engine.now() - lastOverflowTime > 20000)) {
                        if (context.logLevel >= 5) {
                            log(5, "EVENT," + currentTypeName() + " queue size is " + Engine.intToStr(packets.size()) + " (" + Engine.intToStr(averagePacketSize()) + "). dropp one packet on subshigh " + Engine.intToStr(pressure));
                        }
                        pressure = 150;
                        try {
                            packets.remove(0);
                        }
                        catch (Throwable e) {
                        }
                    }
                } else if (pressure > 0) {
                    // At or below a third of the limit pressure decays. It resets when the list is
                    // empty, is capped at 100 and halved under 4 packets, is capped at 160 and
                    // lowered by one under a fifth of the limit, and is unchanged in between.
                    if (int_size < 1) {
                        pressure = 0;
                    } else if (int_size < 4) {
                        if (pressure > 100) {
                            pressure = 100;
                        }
                        pressure /= 2;
                    } else if (int_size < context.maxQueueSize / 5) {
                        if (pressure > 160) {
                            pressure = 160;
                        }
                        pressure--;
                    }
                }
                packets.add(for_packet);
                bool_ret = true;
                packets.notifyAll();
            }
            // Raises priority once through the engine, while the call state is 11 to 14 for a
            // session or 12 to 14 for a connection.
            if (escalationLevel < 3 && !closed && !context.stopping) {
                if (session != null && session.call != null && session.call.state >= 11 && session.call.state < 15) {
                    escalationLevel = 3;
                    context.raisePriority(this, "audioqueue02" + currentTypeName());
                } else if (connection != null && connection.call != null && connection.call.state >= 12 && connection.call.state < 15) {
                    escalationLevel = 3;
                    context.raisePriority(this, "audioqueue03" + currentTypeName());
                }
            }
            // When more than 6 packets wait and the calling thread runs above priority 6, asks the
            // engine to lower priority and yields. The calling thread and its priority are kept
            // for restoring.
            if (priorityState != 2 && packets.size() > 6 && Thread.currentThread().getPriority() > 6 && !closed && !context.stopping) {
                priorityState = 2;
                senderThread = Thread.currentThread();
                savedPriority = Thread.currentThread().getPriority();
                if (context.logLevel >= 5) {
                    log(5, "EVENT,decrease sender thread priority on high queue size " + Engine.intToStr(packets.size()));
                }
                context.lowerPriority("audioqueueINVERSE0" + currentTypeName() + " for " + senderThread.getName());
                Thread.yield();
            } else if (priorityState == 2 && packets.size() < 2 && !closed && !context.stopping) {
                // Restores once fewer than 2 packets remain. A saved value under 6 becomes 10, and
                // the recorded thread is also set when it is not the caller.
                priorityState = 3;
                if (savedPriority < 6) {
                    savedPriority = 10;
                }
                if (context.logLevel >= 5) {
                    log(5, "EVENT,set priority to " + Engine.intToStr(savedPriority) + " from audioqueueINVERSEback0" + currentTypeName());
                }
                if (senderThread != Thread.currentThread()) {
                    if (context.logLevel >= 5) {
                        log(5, "WARNING,previous source thread is not the same as the current one");
                    }
                    try {
                        senderThread.setPriority(savedPriority);
                    }
                    catch (Throwable e) {
                    }
                }
                Thread.currentThread().setPriority(savedPriority);
            }
        }
        catch (Throwable e) {
            context.logException(3, "AudioQueueAddData", e);
        }
        return bool_ret;
    }
    /**
     * Stamped on each empty-list wait in takePacket. addPacket reads it as the time the consumer
     * last drained the list, and 0 means never.
     */
    long lastOverflowTime = 0;
    /**
     * Decides how much addPacket trims on overflow, and decays with the time since the last drain.
     */
    int overflowCount = 0;

    /**
     * Blocks until a packet arrives or the queue closes, waking every 100 ms (10 ms while the
     * engine stops) to recheck. Each empty check resets pressure and restores a lowered producer
     * priority. Returns null when closed and empty, for a marker packet, or on error.
     */
    public Packet takePacket() {
        try {
            if (packets == null) {
                return null;
            }
            Packet for_ret = null;
            synchronized (packets) {
                while (packets != null && packets.isEmpty() && !closed) {
                    lastOverflowTime = Engine.now();
                    pressure = 0;
                    if (priorityState == 2 && !context.stopping) {
                        priorityState = 3;
                        if (savedPriority < 6) {
                            savedPriority = 10;
                        }
                        if (senderThread != null) {
                            if (context.logLevel >= 5) {
                                log(5, "EVENT,set priority to " + Engine.intToStr(savedPriority) + " from audioqueueINVERSEback2" + currentTypeName() + " for " + senderThread.getName());
                            }
                            try {
                                senderThread.setPriority(savedPriority);
                            }
                            catch (Throwable e) {
                            }
                        }
                    }
                    if (context.stopping) {
                        packets.wait(10);
                    } else {
                        packets.wait(100);
                    }
                }
                if (packets != null && !packets.isEmpty()) {
                    for_ret = (Packet) packets.remove(0);
                    // empty marker packets only wake the consumer
                    if (for_ret != null && for_ret.tag == 98222 && for_ret.data == null) {
                        for_ret = null;
                    }
                }
            }
            return for_ret;
        }
        catch (Throwable e) {
            if (!context.stopping) {
                context.logException(3, "AudioQueueGetData", e);
            }
            return null;
        }
    }

    /**
     * Loops until closed. Each pass applies a pending clear, takes a packet, discards it under a
     * pending drop or clear, raises priority once during an active call, and processes it.
     * int_step names the stage for the exception log, and a failed pass pauses 20 ms.
     */
    public void run() {
        try {
            int int_step = 0;
            context.nameThread("AudioQueue_" + currentTypeName());
            if (context.logLevel >= 5) {
                log(5, "EVENT, start audio queue");
            }
            Bootstrap.init();
            escalationLevel = 0;
            running = true;
            while (!closed) {
                try {
                    int_step = 17;
                    if (clearPending) {
                        clearPending = false;
                        if (context.logLevel >= 9) {
                            log(9, "EVENT, audio queue clear all b");
                        }
                        int_step = 101;
                        // With nothing to clear, the request turns into a drop of the next packet
                        // taken.
                        if (!packets.isEmpty()) {
                            int_step = 102;
                            synchronized (packets) {
                                packets.clear();
                            }
                        } else {
                            dropPending = true;
                        }
                        lastActivityTime = Engine.now();
                        if (closed) {
                            break;
                        }
                    }
                    Packet for_packet = takePacket();
                    int_step = 18;
                    // Discards the packet just taken, then the new head, then the middle packet if
                    // more than 3 remain. Example: 5 left after the take lose the head and index
                    // 2, leaving 3 with dropCount 3.
                    if (dropPending || clearPending) {
                        int dropCount = 1;
                        for_packet = null;
                        lastActivityTime = Engine.now();
                        if (!packets.isEmpty()) {
                            int_step = 102;
                            synchronized (packets) {
                                if (packets.size() > 0) {
                                    packets.remove(0);
                                    dropCount++;
                                    if (packets.size() > 3) {
                                        packets.remove(packets.size() / 2);
                                        dropCount++;
                                    }
                                }
                            }
                        }
                        dropPending = false;
                        lastActivityTime = Engine.now();
                        if (context.logLevel >= 9) {
                            log(9, "EVENT, audio queue dropp b " + Engine.intToStr(dropCount));
                        }
                    }
                    if (for_packet == null) {
                        continue;
                    }
                    if (closed) {
                        break;
                    }
                    // Raises the current thread's priority once per run, for call state 11 to 14
                    // through the session or 12 to 14 through the connection. Level 4 also stops
                    // addPacket's own raise.
                    if (escalationLevel < 4) {
                        if (session != null && session.call != null && session.call.state >= 11 && session.call.state < 15) {
                            escalationLevel = 4;
                            int_step = 104;
                            context.raiseCurrentPriority("audioqueue2" + currentTypeName());
                        } else {
                            if (connection != null && connection.call != null && connection.call.state >= 12) {
                                if (connection.call.state < 15) {
                                    escalationLevel = 4;
                                    int_step = 104;
                                    context.raiseCurrentPriority("audioqueue3" + currentTypeName());
                                }
                            }
                        }
                    }
                    int_step = 19;
                    processPacket(for_packet);
                    int_step = 20;
                }
                catch (Throwable e) {
                    context.logException(3, "AudioQueuethread " + Engine.intToStr(int_step), e);
                    if (!closed) {
                        Engine.sleepMs(20);
                    }
                }
            }
            if (!context.stopping) {
                if (context.logLevel >= 5) {
                    log(5, "EVENT, stop audio queue " + Engine.intToStr(queueId));
                }
            }
            close();
        }
        catch (Throwable e) {
            Engine.fatal("FATALCATCH: gh45fff");
        }
        running = false;
    }
}
