/*
 * Declares an empty abstract base type with no members and no behavior.
 */
package com.syvotec.woreply.ui.reply;

abstract public class ReplyBase {

}
