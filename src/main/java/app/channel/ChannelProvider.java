package app.channel;

import io.netty.channel.d_2;

/**
 * Gives callers the channel as T, with no cast needed.
 */
public interface ChannelProvider<T extends d_2> {

    T getChannel();
}
