package com.facebook.drawee.a.a;

/** Stand-in for the image library's entry point, which no registry serves. */
public final class b_2 {
    /** A new controller builder. */
    public static d a() {
        return new d();
    }
}
