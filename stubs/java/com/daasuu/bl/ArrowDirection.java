package com.daasuu.bl;

/**
 * Stand-in for the BubbleLayout library (com.daasuu:BubbleLayout, not served by Maven Central):
 * the side of the bubble its arrow points from.
 */
public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
