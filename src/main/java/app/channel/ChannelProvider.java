/*
 * Hands out a Netty channel of a caller-chosen subtype.
 */
package app.channel;

import io.netty.channel.Channel;

public interface ChannelProvider<T extends Channel> {

    T getChannel();
}
