// Stand-in for the ERP platform: a lookup pattern.
package com.zaldator.core.share.meta.pattern;

public class LookupPattern extends CawPattern {
}
