// Stand-in for the ERP platform: a number pattern.
package com.zaldator.core.share.meta.pattern;

public class NumberPattern extends CawPattern {
}
