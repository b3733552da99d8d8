/*
 * Runs once on a background thread to learn how a UDP socket's local port is mapped to a public
 * address and port. It binds a socket on an even local port and may wait for a Mediaench helper to
 * get ready. It then sends short probes to one or two servers and parses their replies for the
 * public ip:port. run calls detectNat once and brackets it with start and finish marks on the
 * shared Engine, which supplies port settings and NAT modes and receives the bound port, public
 * address, natMatch, natCheckState and key fields. terminate may be called from another thread: it
 * sets stopped and closes the socket so a blocked receive returns and the loop stops.
 */
package quarivia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class NatChecker extends Thread {

	InetAddress localAddress;
	Engine engine;
	/**
	 * Set by terminate on another thread and polled at each stage of detectNat so the probe loop
	 * can stop early.
	 */
	boolean stopped;
	/**
	 * The probe socket; it is closed and set to null both by terminate and at the end of
	 * detectNat.
	 */
	DatagramSocket socket;
	/**
	 * When true, detectNat skips waiting for mediaench; this code only ever assigns false.
	 */
	boolean skipMediaench;

  public NatChecker(Engine e) {  
	localAddress = null;
	engine = null;
	stopped = false;
	socket = null;
	skipMediaench = false;
	this.setName("Natcheck");
	engine = e;
  }

  /**
   * Any Throwable, including one from registerThread, is swallowed, so the thread ends silently;
   * on a normal finish the start time becomes 1 and the engine's reference to this thread is
   * cleared.
   */
  public void run() {
	try {
	engine.registerThread("natcheck");
    Bootstrap.init(); 
	if (engine!=null)
		engine.natCheckStartTime = Engine.now();
	detectNat();

	if (engine!=null)
	{
		engine.natCheckStartTime = 1L;
		engine.natCheckerThread = null;
	}
    }
	catch (Throwable t) {
	}
  }

  /**
   * Closing the socket makes a pending receive in detectNat throw; that is caught as "no packet",
   * and the following stopped check breaks the probe loop.
   */
  public void terminate() {
   try{
    stopped = true;
    if (socket != null) {
      log(5,"EVENT,udp nat terminated");
      try { socket.close(); } catch (Throwable t) {}
      socket = null;
    }
   } catch (Throwable t) {}
  }

  /**
   * Levels 0 and 1 always pass when an engine exists; higher levels pass only up to
   * engine.logLevel, so with logLevel 3, level 4 to 6 messages are dropped.
   */
  void log(int logLevel, String msg) {
    if (engine != null && (logLevel <= 1 || logLevel <= engine.logLevel)) {
      msg += " [stun natcheck]";
      engine.log(logLevel,msg);
    }
  }

  /**
   * step records how far detection got and is written into exception logs; natCheckState is 1
   * while running, 3 if no port could be bound, and 2 after the probe loop ends without an
   * exception.
   */
  public void detectNat() {
  // stays true if the check fails before any probe is sent
  boolean anyServerAnswerReceived = true;
  try {
	socket = null;
	int step = 0;
    try {
      step = 1;

      engine.natCheckState = 1;

      int port = 0;
	  int portChoice = 0;
      // pick the local port to bind: configured ports first, random otherwise
      if (engine.useRandomPort) {
        port = engine.randomInt(10000,20000);
        portChoice = 1;
      }
      else if (engine.rtpPortSetting > 70 && engine.rtpPortSetting != 16100) {
        port = engine.rtpPortSetting;
        portChoice = 2;
      }
      else if (engine.preferredRtpPort > 70) {
        port = engine.preferredRtpPort;
        portChoice = 3;
      }
      else if (engine.natLocalPort > 1024) {
        port = engine.natLocalPort;
        portChoice = 4;
      }
      else if (engine.rtpPortSetting > 0 && engine.rtpPortSetting != 16100) {
        port = engine.rtpPortSetting;
        portChoice = 5;
      }
      else if (engine.preferredRtpPort > 0) {
        port = engine.preferredRtpPort;
        portChoice = 6;
      }
      else if (engine.natDetectedLocalPort > 0) {
        port = engine.natDetectedLocalPort;
        portChoice = 7;
      }
      else if (engine.publicPort > 0) {
        port = engine.publicPort;
        portChoice = 8;
      }
      else {
        // Proxy mode widens the random range to 10000 to 63000.
        if (engine.proxyMode != 0 || Engine.proxyModeGlobal) {
          port = engine.randomInt(10000,63000);
          portChoice = 9;
        }
        else {
          port = engine.randomInt(10000,20000);
          portChoice = 10;
        }
        if (port%2!=0)
          port++;
      }

      step = 2;

      // Every choice is rounded up to an even number, e.g. 16101 becomes 16102.
      if (port%2!=0)
        port++;

      // try even ports until one can be bound
      boolean opened = false;
      // Tries at most 15 even ports, port through port+28; with 16102 that is 16102 to 16130. A
      // set stopped flag ends the search after a failed bind.
      for (int i = port; (!opened) && (i < port+30); i+=2) {
        try {
          socket = new DatagramSocket(i);
          opened = true;
          port = i;
          log(3,"EVENT,udp nat bind to port "+Engine.intToStr(port)+" (byf: "+Engine.intToStr(portChoice)+")");
        }
        catch (Throwable t) {
          engine.logException(3,"udp nat bind",t);
          if (stopped)
            break;
        }
      }
      // Nothing to close here, and anyServerAnswerReceived is still true, so natCheckNoAnswer is
      // not set for a bind failure.
      if (opened == false) {
        socket = null;
        engine.natCheckState = 3;
        return;
      }

      // Storing the bound port in natLocalPort lets a later run reuse it through choice 4 when it
      // is above 1024 and no earlier setting applies.
      if (port > 0) {
        engine.rtpBoundPort = port;
        engine.natLocalPort = port;
      }

      step = 3;

      // Failures in the Mediaench stage are logged at level 2 and do not stop the probing below.
      try {
      step = 4;
      if (Engine.mediaenchEnabled > 0 && engine.canUseMediaench()) {
        step = 5;
        long l_mediaench_init = Engine.now();
        if (engine.mediaench == null)
          engine.mediaench = new Mediaench(engine,0,true);
        // The failure count is a persisted setting: waiting happens only below 4, and this code
        // increments it only while it is under 7.
        int mediaenchfailcount = engine.getIntSetting("stat_mediaenchfailcount",0);
        // after too many failures do not wait for mediaench anymore
        if (mediaenchfailcount >= 17)
          engine.mediaenchWaitTime = 0;
        int waitMessagePending = 1000;
        if (engine.mediaenchWaitTime > 0 && !skipMediaench && mediaenchfailcount < 4) {
          step = 6;
          // Polls every 100 ms, e.g. up to 30 times for a 3000 ms wait, and stops early once state
          // reaches 2 or the elapsed time passes the wait.
          int pollCount = engine.mediaenchWaitTime/100;
          for (int i = 0; i < pollCount; i++) {
            if (Engine.now()-l_mediaench_init <= engine.mediaenchWaitTime && engine.mediaench.state < 2) {
              if (waitMessagePending > 0) {
                waitMessagePending = 0;
                log(4,"EVENT,waiting for mediaench to load and init");
              }
              Engine.sleepMs(100);
            }
            else
              break;
          }
        }
        step = 7;
        // A state of 5 or more counts as success and resets the failure count to 0; anything lower
        // adds one.
        if (engine.mediaench.state >= 5) {
          log(4,"EVENT,mediaench upnp ok "+Engine.intToStr(engine.mediaench.state)+" "+Engine.intToStr(Mediaench.status));
          if (mediaenchfailcount > 0)
            engine.setIntSetting("stat_mediaenchfailcount",0);
        } else {
          log(4,"EVENT,mediaench upnp fail "+Engine.intToStr(engine.mediaench.state)+" "+Engine.intToStr(Mediaench.status));
          if (mediaenchfailcount < 7)
            engine.setIntSetting("stat_mediaenchfailcount",mediaenchfailcount +1);
        }
      }
      } catch (Throwable t) {
        engine.logException(2,"upnp nat inin ("+Engine.intToStr(step)+")",t);
      }

      step = 8;
      byte[] probeRequest = Engine.toBytes("GG2");
      byte[] receiveData = new byte[1600];

      long l_presend = Engine.now();
      int receivedCount = 0;
      // Each receive waits at most 1200 ms, so one round of the loop below takes about that long
      // when no answer arrives.
      socket.setSoTimeout(1200);

      anyServerAnswerReceived = false;
      String first_server_ip = "";
      String first_server_mapping = "";
	  // With no server configured, the address resolved for "mnt." plus the server domain is used,
	  // or a fixed address if that resolution is not a valid IP.
	  if (engine.stunServer.length() < 1) {
        engine.stunServer = engine.resolveHost("mnt."+engine.serverDomain);
        if (!engine.isValidIp(engine.stunServer))
          engine.stunServer = "203.0.113.10";
	  }

      step = 9;
      // answers are only taken from servers that were asked
      List<InetAddress> contactedServers = new ArrayList<InetAddress>();
      // Up to 5 rounds, each sending probes and then reading at most one datagram; rounds also end
      // after 10 s in total, on stop, or on any break below.
      for (int i2 = 0; i2 < 5; i2++) {
        step = 10;

        if (stopped)
          break;

        // Custom servers replace the default ones: the first is probed on port 44446, the second
        // on 44447. getByName throws when a name cannot be resolved, which ends detection through
        // the outer catch.
        if (Engine.customStunServer1.length() > 1) {
          step = 11;
          InetAddress cs1 = InetAddress.getByName(Engine.customStunServer1);
          if (!contactedServers.contains(cs1))
            contactedServers.add(cs1);
          socket.send(new DatagramPacket(probeRequest, probeRequest.length, cs1, 44446));
          step = 12;
          if (Engine.customStunServer2.length() > 1) {
            InetAddress cs2 = InetAddress.getByName(Engine.customStunServer2);
            if (!contactedServers.contains(cs2))
              contactedServers.add(cs2);
            socket.send(new DatagramPacket(probeRequest, probeRequest.length, cs2, 44447));
          }
          step = 13;
        }
        else {
          step = 14;

          boolean sent = false;
          String serverIp = engine.resolveHost(engine.stunServer);
		  if (stopped)
			  break;
          step = 1401;
          if (!engine.isValidIp(serverIp))
			  serverIp = "203.0.113.10";
          step = 1402;
          // first_server_ip starts empty, so the main server is probed in the first round and
          // again until an answer's sender address string equals stunServer.
          if (!first_server_ip.equals(engine.stunServer)) {
            step = 1408;
            sent = true;
		    InetAddress serverAddress = InetAddress.getByName(serverIp);
			step = 1409;
			if (serverAddress==null)
			{
				step = 1423;
			}
            if (serverAddress != null && !contactedServers.contains(serverAddress))
              contactedServers.add(serverAddress);
            socket.send(new DatagramPacket(probeRequest, probeRequest.length, serverAddress, 44446));
          }

          step = 1403;
          String secondServerIp = engine.resolveHost("stunserver.example");
		  if (stopped)
			  break;
          step = 1404;
          if (!engine.isValidIp(secondServerIp))
			  secondServerIp = "203.0.113.11";
          step = 1405;
          // The second server is probed each round unless it already answered; from the third
          // round the main server's resolved address is probed on port 44447 instead, except when
          // the first answer came from the fixed fallback address.
          if (!first_server_ip.equals(secondServerIp)) {
            sent = true;
            step = 1406;
		    InetAddress serverAddress = InetAddress.getByName(secondServerIp);
			step = 1410;
			if (serverAddress==null)
			{
				step = 1421;
			}
            if (serverAddress != null && !contactedServers.contains(serverAddress))
              contactedServers.add(serverAddress);
            socket.send(new DatagramPacket(probeRequest, probeRequest.length, serverAddress, 44447));
          }
          else if (i2 > 1 && !first_server_ip.equals("203.0.113.10")) {
            sent = true;
            step = 1407;
		    InetAddress serverAddress = InetAddress.getByName(serverIp);
			step = 1411;
			if (serverAddress==null)
			{
				step = 1422;
			}
            if (serverAddress != null && !contactedServers.contains(serverAddress))
              contactedServers.add(serverAddress);
            socket.send(new DatagramPacket(probeRequest, probeRequest.length, serverAddress, 44447));
		  }
          step = 15;
		  // If no probe was sent this round, no answer can be expected, so the loop ends.
		  if (sent == false) {
            break;
		  }
        }

	    if (stopped)
			break;

        step = 16;

        DatagramPacket receivePacket = null;
        try {
          receivePacket = new DatagramPacket(receiveData, receiveData.length);
          // A timeout or a socket closed by terminate leaves the packet null, and the loop moves
          // to the next round.
          socket.receive(receivePacket);
        }
        catch (Throwable t) {
          receivePacket = null;
        }

		if (stopped || engine.stopping)
			break;
        if (Engine.now()-l_presend > 1000*10)
			break;
        if (receivePacket != null) {
          step = 17;
          // Any non-empty datagram counts as network activity, even one dropped by the filter
          // below.
          if (receivePacket.getLength() > 0) {
            engine.lastNetworkActivity = Engine.now();
            engine.networkErrorCount = 0;
          }
          // Packets over 1550 bytes and packets from hosts that were never probed are dropped.
          if (receivePacket.getLength() <= 1550 && contactedServers.contains(receivePacket.getAddress())) {
            // An empty datagram from a probed server costs a round, with a resend, and ends the
            // loop once 5 s have passed.
            if (receivePacket.getLength() < 1) {
				if (Engine.now()-l_presend > 1000*5)
					break;
				Engine.sleepMs(1);
				continue;
			}
            step = 18;
			anyServerAnswerReceived = true;

            String receivedFrom = engine.addressToString(receivePacket.getAddress());
            int receivedFromPort = receivePacket.getPort();

            String answer = Engine.bytesToString(receivePacket.getData(),0,receivePacket.getLength());
            step = 19;

            // answer format: "... is ip:port;..."
            int index = answer.indexOf(" is ");
            if (index > 0) {
              step = 20;
              answer = answer.substring(index+4);
              String ip = answer.substring(0,answer.indexOf(':'));
              String portText = answer.substring(answer.indexOf(':')+1,answer.indexOf(';'));

			  step = 21;
			  // The part between ";k1= " and ";k2=" is decrypted and split at '-'; only years 2018
			  // to 2069 and months 0 to 13 are stored, and the next key check is scheduled
			  // randomInt(5,186) seconds ahead. Any parse failure is ignored.
			  index = answer.indexOf(";k1= ");
			  if (index > 0)  {
               try {
                  // the decrypted payload is "year-month"
                  String encpayloadtocheck = answer.substring(index+5,answer.indexOf(";k2="));
				  String payload = engine.decryptPayload(encpayloadtocheck);
				  int y = Engine.parseInt(payload.substring(0,payload.indexOf('-')),0);
				  int m = Engine.parseInt(payload.substring(payload.indexOf('-')+1),99);
				  if (y>2017 && y<2070 && m >=0 && m < 14)
				  {
                   engine.keyYear = y;
                   engine.keyMonth = m;
                   engine.keyCheckTime = Engine.now()+(1000*engine.randomInt(5,186));
				  }
               } catch (Throwable t) {}
			  }

              step = 22;
              String ip2 = engine.normalizeAddress(ip,10,false);
              int port2 = Engine.parseInt(portText,0);
              step = 23;
              // Rejects a zero port, addresses of 3 characters or fewer, addresses starting with
              // '0', loopback and the any address.
              if (port2 > 0 && ip2.length() > 3 && ip2.charAt(0)!='0' && !ip2.equals("127.0.0.1") && !ip2.equals("0.0.0.0") && engine.isValidIp(ip2)) {
                step = 24;
                receivedCount++;
                engine.stunPublicIp = ip2;
                engine.stunPublicPort = port2;
                engine.addPublicAddress(ip2);
				if (engine.logLevel >= 6) {
                  log(6,"EVENT,stun answer received for local: "+engine.getLocalIp()+":"+Engine.intToStr(port)+" as extern: "+ip2+":"+Engine.intToStr(port2)+" from server: "+receivedFrom+":"+Engine.intToStr(receivedFromPort));
                }
				else if (engine.logLevel >= 5) {
                  log(5,"EVENT,stun answer received for local: "+engine.getLocalIp()+":"+Engine.intToStr(port)+" as extern: "+ip2+":"+Engine.intToStr(port2)+" from server port: "+Engine.intToStr(receivedFromPort));
                }

                step = 25;
                // Taken when natMode is 0 or less, or when natMode is 1 or 3 and the port changed.
                // Example: natMode 1, local 16102 mapped to 40001, logs "not simmetric" and sets
                // natMatch 0; natMode 0 with an unchanged port only logs the skip. Either way the
                // loop ends.
                if (Engine.natMode <= 0 || (Engine.natMode != 2 && Engine.natMode < 4 && port2 != port)) {
                  if (port2 != port) {
                    log(3,"EVENT,udp nat not simmetric. local: "+engine.getLocalIp()+":"+Engine.intToStr(port)+" public: "+ip2+":"+Engine.intToStr(port2)+" oldchanged: "+engine.publicIp+":"+Engine.intToStr(engine.publicPort));
                    engine.natMatch = 0;
					if (Engine.natTraversal == 1)
						Engine.natTraversal = 0;
                    break;
                  }
                  else {
                    log(3,"EVENT,udp nat skip stun detect");
                    break;
                  }
                }

                step = 26;
                // A mapping equal to the known public address does not end the loop. natMatch
                // becomes 2 when a different server already reported the same mapping and the port
                // was kept (or natMode is 2), or when natMode is 3 with the port kept; natMode 4
                // or more gives 1; otherwise it stays unchanged.
                if ((port2 == engine.publicPort && (ip2.equalsIgnoreCase(engine.publicIp)))) {
                  if (port2 == port && first_server_ip.length() > 0 && !first_server_ip.equals(receivedFrom) && first_server_mapping.equals(ip2+":"+Engine.intToStr(port2)))
                    engine.natMatch = 2;
                  else if (Engine.natMode == 2 && first_server_ip.length() > 0 && !first_server_ip.equals(receivedFrom) && first_server_mapping.equals(ip2+":"+Engine.intToStr(port2)))
                    engine.natMatch = 2;
                  else if (Engine.natMode == 3 && port2 == port)
                    engine.natMatch = 2;
                  else if (Engine.natMode >= 4)
                    engine.natMatch = 1;
                  log(3,"EVENT,stun addr is same as already changed addr: "+engine.publicIp+":"+Engine.intToStr(engine.publicPort)+" match: "+Engine.intToStr(engine.natMatch));
                }
                else {
                  // accepted when a second server reported the same public address
                  if (Engine.natMode >= 3 || (first_server_ip.length() > 0 && !first_server_ip.equals(receivedFrom) && first_server_mapping.equals(ip2+":"+Engine.intToStr(port2)))) {
                    step = 27;
                    // Public ip and port are filled only while unset, i.e. shorter than 4
                    // characters or below 4.
                    if (engine.publicIp.length() < 4) {
                      engine.externalIp = ip2;
                      engine.publicIp = ip2;
                    }
                    if (engine.publicPort < 4 && (Engine.natMode == 2 || (Engine.natMode >= 4 || port == engine.rtpPortSetting))) {
                      engine.externalPort = port2;
                      engine.publicPort = port2;
                    }
                    if ((ip2.equalsIgnoreCase(engine.publicIp))) {
                      // 2 means a second server confirmed the mapping with the port kept or equal
                      // to the known public port; otherwise 1.
                      if ((port2 == port || engine.publicPort == port2) && first_server_ip.length() > 0 && !first_server_ip.equals(receivedFrom) && first_server_mapping.equals(ip2+":"+Engine.intToStr(port2)))
                        engine.natMatch = 2;
                       else
                        engine.natMatch = 1;
                    }
                    if (!engine.useRandomPort)
                      engine.natDetectedLocalPort = port;
                    step = 28;
                    engine.addPublicAddress(ip2);
                    engine.addPublicAddress(ip2+":"+Engine.intToStr(port2));
                    log(3,"EVENT,udp nat detected public: "+ip2+":"+Engine.intToStr(port2)+" match: "+Engine.intToStr(engine.natMatch)+" private: "+engine.getLocalIp()+":"+Engine.intToStr(port)+" public: "+engine.publicIp+":"+Engine.intToStr(engine.publicPort));
                    break;
                  }
                  if (Engine.natMode >= 4) {   
	                step = 29;
                    if (engine.publicIp.length() < 4) {
                      engine.externalIp = ip2;
                      engine.publicIp = ip2;
                      engine.addPublicAddress(ip2);
                    }
                    if (Engine.natMode >= 5 && engine.publicPort < 4) {
                      engine.externalPort = port2;
                      engine.publicPort = port2;
                    }
                    if ((ip2.equalsIgnoreCase(engine.publicIp))) {
                      engine.natMatch = 1;
                    }                 
                  }
                  else if (first_server_mapping.length() > 0 && !first_server_mapping.equals(ip2+":"+Engine.intToStr(port2))) {
                    step = 30;
                    log(3,"EVENT,udp nat not stable. local: "+engine.getLocalIp()+":"+Engine.intToStr(port)+" public: "+ip2+":"+Engine.intToStr(port2)+" oldchanged: "+engine.publicIp+":"+Engine.intToStr(engine.publicPort));
                    engine.natMatch = 0;
					if (Engine.natTraversal == 1)
						Engine.natTraversal = 0;
                    break;
                  }
                }

                step = 31;
                first_server_ip = receivedFrom;
                first_server_mapping = ip2+":"+Engine.intToStr(port2);
                log(3,"EVENT,udp nat from first server "+first_server_mapping);
              }
            }
          }
        }
      }
      // Set for every way out of the loop except an exception, including the breaks above.
      engine.natCheckState = 2;
    }
    catch (Throwable t) {
      if (engine != null)
        engine.logException(2,"udp nat in ("+Engine.intToStr(step)+") ",t);
      // A failure whose message contains "cess deni" sets accessDenied, unless the check was
      // stopped.
      if (!stopped && engine != null && t!=null && t.getMessage()!=null && t.getMessage().indexOf("cess deni") > 0)
		engine.accessDenied = true;
    }
    // Runs after both a normal finish and an exception in the block above; after a bind failure
    // the socket is already null.
    if (socket != null) {
      socket.close();
      socket = null;
    }
  }
  catch (Throwable t) {
    if (engine != null)
      engine.logException(2,"udp nat ex ",t);
  }
  // False only if probing started and no non-empty answer from a probed server, within the size
  // limit, was received.
  if (anyServerAnswerReceived == false) {
	  	if (engine!=null)
			try {
		  		engine.natCheckNoAnswer = true;
			 } catch (Throwable p) {}
  } 
  }

}
