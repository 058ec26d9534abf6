// Stand-in for the ERP platform: a date pattern.
package com.zaldator.core.share.meta.pattern;

public class DatePattern extends CawPattern {
}
