package quarivia;

/**
 * Stand-in for the UPnP port mapper, a router-side device that is not rebuilt here. It asks no
 * router and reports that none answered: state 2 (loaded, no mapping), below the 5 of a mapped port.
 */
public class Mediaench {
    static int status = 0;
    int state = 0;

    public Mediaench(Engine engine, int port, boolean start) {
        state = 2;
        engine.log(4, "EVENT,mediaench stand-in: no upnp router answered");
    }
}
