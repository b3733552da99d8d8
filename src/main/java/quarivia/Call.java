package quarivia;

/**
 * A call as the media parts see it: the queues raise their priority while state is in the active
 * range (11 to 14).
 */
public class Call {
    public int state = 0;
}
