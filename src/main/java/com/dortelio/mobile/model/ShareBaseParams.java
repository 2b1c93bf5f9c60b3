package com.dortelio.mobile.model;

/** Base of the share settings holders, such as WxParams. */
public class ShareBaseParams {
}
