package com.cysavan.cctalk.video;

public class HisNetStat {

    /**
     * the remote user id
     */
    public int uid;
    /**
     * the num of round trip time
     */
    public int rtt_ms;
    /**
     * the lost-rate before recover
     */
    public float raw_lost_rate;
    /**
     * the lost-rate after recover
     */
    public float lost_rate;
    /**
     * the net_level with hisnet
     */
    public int net_level;

    /**
     * the valid streams in current
     */
    public int valid_streams;

    /**
     * packets size;
     */

    public int packets;

    /**
     * local lost packets;
     */

    public int local_losts;

    /**
     * local resents packets;
     */
    public int local_resents;

    /**
     *  remote lost packet;
     */
    public int remote_losts;

    /**
     *  remote resents packets;
     */
    public int remote_resents;

    /**
     * Short form: packets and the local and remote loss and resend counters are left at 0.
     */
    public HisNetStat(int uid, int rtt_ms, float raw_lost_rate,
                      float lost_rate, int net_level, int valid_stream) {
        this.uid = uid;
        this.rtt_ms = rtt_ms;
        this.raw_lost_rate = raw_lost_rate;
        this.lost_rate = lost_rate;
        this.net_level = net_level;
        this.valid_streams = valid_stream;
    }


    /**
     * Full form; note the parameter valid_stream fills the field valid_streams.
     */
    public HisNetStat(int uid, int rtt_ms, float raw_lost_rate,
                      float lost_rate, int net_level, int valid_stream,
                      int packets, int local_losts, int local_resents,
                      int remote_losts, int remote_resents) {

        this.uid = uid;
        this.rtt_ms = rtt_ms;
        this.raw_lost_rate = raw_lost_rate;
        this.lost_rate = lost_rate;
        this.net_level = net_level;
        this.valid_streams = valid_stream;
        this.packets = packets;
        this.local_losts = local_losts;
        this.local_resents = local_resents;
        this.remote_losts = remote_losts;
        this.remote_resents = remote_resents;
    }
}
