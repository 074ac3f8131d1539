package cn.pelsanex.core.enums;

/**
 * Where a request's answer comes from: DEFAULT_NET asks the network only; CACHE_AND_NET first
 * hands back the answer kept from the last successful network reply to the same request (when
 * there is one), then asks the network and keeps its successful reply.
 */
public enum CacheType {
    DEFAULT_NET, CACHE_AND_NET
}
