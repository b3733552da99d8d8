/*
 * Runs a consumer thread that takes packets from a shared synchronized list in arrival order and
 * passes each one to the session's decodeAndPlay. Producers call addPacket, which appends a packet
 * and notifies. takePacket blocks on the list's monitor until a packet arrives or a close or flush
 * is requested. flush and skipNext only set flags that the run loop acts on, and close ends the
 * loop once the current wait returns.
 */
package quarivia;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioPlayQueue extends Thread {

	/**
	 * Synchronized LinkedList whose own monitor is the lock for every wait and notify in this
	 * class.
	 */
	public List packets = null;
	boolean closed = false;
	Engine context = null;
	boolean started = false;
	Session session = null;
	/**
	 * Shared by all instances and incremented on each construction, so ids run 1, 2, 3 in creation
	 * order.
	 */
	static int queueCount = 0;
	int queueId = 0;

	public AudioPlayQueue(Session for_session) {
		session = for_session;
		context = session.engine;
        packets = Collections.synchronizedList(new LinkedList());
		queueCount++;
		queueId = queueCount;
		context.log(5, "EVENT, create new audio queue " + Engine.intToStr(queueId));
	}
	
	public void close() {
		try {
			closed = true;
			wake();
		} catch (Throwable e) {
		}
	}

	boolean flushRequested = false;

	/**
	 * Only sets a flag. The waiting takePacket sees it and returns, run discards the packet it
	 * got, and the list is cleared at the top of run's next pass.
	 */
	public void flush() {
		try {
			flushRequested = true;
			wake();
		} catch (Throwable e) {
		}
	}

	boolean skipPending = false;

	/**
	 * Wakes nothing, so the flag applies to the next packet run takes, which is discarded before
	 * the flag is cleared.
	 */
	public void skipNext() {
		skipPending = true;
	}

	public int size() {
		try {
			return packets.size();
		}
		catch (Throwable e) {
			return 1;
		}
	}

	public void wake() {
		try {
			if (packets == null) {
				return;
			}
			synchronized (packets) {
				packets.notifyAll();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns decodeAndPlay's result, or false when there is no session, after close, or on an
	 * exception.
	 */
	boolean playPacket(Packet for_packet) {
		try {
			if (session == null) {
				return false;
			}
			if (closed) {
				return false;
			}
			long l_start = Engine.now();
			boolean bool_ret = session.decodeAndPlay(for_packet.data,
					for_packet.length, for_packet.payloadType, for_packet.sequence,
					for_packet.timestamp, for_packet.tag);
			if (context.logLevel> 3) if (Engine.now() - l_start > 800) {
				context.log(4, "WARNING, AudioPlayQueue send took " + Engine.longToStr(Engine.now() - l_start) + " msec for " + Engine.intToStr(for_packet.length) + " bytes");
			}
			return bool_ret;
		} catch (Throwable e) {
			context.logException(3, "AudioPlayQueuePlay", e);
		}
		return false;
	}

	public boolean addPacket(Packet for_packet) {
		if(packets == null) {
			return false;
		}
		synchronized(packets) {
			packets.add(for_packet);
			packets.notifyAll();
		}
		return true;
	}

	public Packet takePacket() {
		try {
			if (packets == null) {
				return null;
			}
			Packet for_ret = null;
			synchronized (packets) {
				// The wait has no timeout, so it relies on addPacket, wake, close or flush to
				// notify. After a close or flush it returns the head if there is one, else null.
				while(packets != null && packets.isEmpty() && !closed && !flushRequested) {
					packets.wait();
				}
				if(packets != null && !packets.isEmpty()) {
					for_ret = (Packet)packets.remove(0);
				}
			}
			return for_ret;
		} catch (Throwable e) {
			if(!context.stopping) {
				context.logException(3, "AudioPlayQueueGetData", e);
			}
			return null;
		}
	}
	
	/**
	 * Priority is raised once per run when the call state is in 12 to 14; exceptions are logged
	 * with the stage in int_step, followed by a 20 ms pause.
	 */
	public void run() {
		try {
			int int_step = 0;
			context.nameThread("AudioPlayQueue");
			context.log(5, "EVENT, start audio playback queue");
			Bootstrap.init();
			int int_escalation = 0; 
			context.registerThread("playerqueue1");
			started = true;
			while(!closed) {
				try {
					int_step = 17;
					if(flushRequested) {
						flushRequested = false;
						int_step = 101;
						if(!packets.isEmpty()) {
							int_step = 102;
							synchronized(packets) {
								packets.clear();
							}
						}
						if (closed) {
	                        break;
	                    }
					}
					Packet for_packet = takePacket();
					int_step = 18;
					// A skip, or a flush that arrived during the wait, throws away the packet just
					// taken. The flush empties the rest of the list on the next pass.
					if(skipPending || flushRequested) {
						skipPending = false;
						for_packet = null;
					}
					if(for_packet == null) {
						continue;
					}
					if (closed) {
                        break;
                    }
					if(int_escalation != 3) {
						if(session != null && session.call != null) {
							if(session.call.state >= 12) {
								if(session.call.state < 15) {
                                	int_escalation = 3;
                                	int_step = 104;
                                    context.raiseCurrentPriority("playerqueue2");
								}
							}
						}
					}
					int_step = 19;
					playPacket(for_packet);
				} catch(Throwable e) {
					context.logException(3, "AudioPlayQueuethread " + Engine.intToStr(int_step), e);
					if(!closed) {
                        Engine.sleepMs(20);
					}
				}
			}
			if (!context.stopping) {
				context.log(5, "EVENT, stop audio playback queue " + Engine.intToStr(queueId));
			}
			close();
		}
		catch (Throwable e) {
			Engine.fatal("FATALCATCH: gh45fff");
		}
		started = false;
	}
}
