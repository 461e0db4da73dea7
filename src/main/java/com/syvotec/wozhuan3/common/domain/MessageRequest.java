package com.syvotec.wozhuan3.common.domain;

/**
 * A message that the app hands to the server for one of its relays (web, WeChat, push, bot,
 * webhook). It marks the request types; each carries its own fields.
 */
public interface MessageRequest {
}
