package com.fennoto.common;

public final class R {
}
