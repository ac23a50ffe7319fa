package com.facebook.drawee.c;

/** Stand-in for the image library's base controller builder, which no registry serves. */
public abstract class b_2 {
    /** Whether the view keeps its old image while a new one loads. */
    public boolean d_3 = true;
}
