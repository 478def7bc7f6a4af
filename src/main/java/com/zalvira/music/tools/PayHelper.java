package com.zalvira.music.tools;

/** Type of the album purchase screen's public field {@code payHelper}, which nothing sets or reads. */
public class PayHelper {
}
