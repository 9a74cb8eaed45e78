package com.lorlenix.wygamesdk.utils;
public class ImageLoader { public static void loadImage(String u, android.widget.ImageView v) {} }
