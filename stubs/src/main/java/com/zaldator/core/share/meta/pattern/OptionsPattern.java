// Stand-in for the ERP platform: a options pattern.
package com.zaldator.core.share.meta.pattern;

public class OptionsPattern extends CawPattern {
}
