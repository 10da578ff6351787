package com.talvefen.p_10bf_0.util;

import org.androidannotations.annotations.EBean;

/**
 * Bean injected into every activity by BaseActivity (@Bean); it holds no parsing of its own, the
 * screens parse with fastjson directly.
 */
@EBean
public class JsonParseUtils {
}
