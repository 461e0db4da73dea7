/*
 * Declares an abstract class with no fields, constructors or methods of its own.
 */
package com.syvotec.woreply.ui.reply;

public abstract class ReplyBaseStub {
}
