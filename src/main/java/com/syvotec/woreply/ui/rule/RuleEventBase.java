/*
 * Declares an abstract base class with no fields or methods.
 */
package com.syvotec.woreply.ui.rule;

public abstract class RuleEventBase {
}
