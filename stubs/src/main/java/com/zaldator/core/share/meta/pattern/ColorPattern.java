// Stand-in for the ERP platform: a color pattern.
package com.zaldator.core.share.meta.pattern;

public class ColorPattern extends CawPattern {
}
