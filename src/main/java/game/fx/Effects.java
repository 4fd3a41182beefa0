/*
 * Draws full-screen effects on a 640x360 screen from shared static state: top and bottom bands
 * that slide in or out, a striped wipe, camera shake, a per-frame line queue and up to six
 * animated dialog frames. setTransition and setWipe set modes and raise entries in flags, while
 * drawTransitions, called each frame, tests activeFlags, which must hold at least nine entries. A
 * band transition chains: when step reaches its end, drawTransitions calls setTransition with the
 * next mode. Window slots move through numbered states; addWindow opens one, drawWindows animates
 * it and expandWindow starts its close.
 */
package game.fx;

import game.ActorCount;
import game.Game;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class Effects {
   /**
    * Progress of the band transition from 0 to 18; drawTransitions moves it one unit per frame in
    * modes 1, 2, 4 and 5.
    */
   public static int step;
   /**
    * Band transition kind set by setTransition; drawTransitions picks the step direction and the
    * band formula from it.
    */
   public static int mode;
   /**
    * Band heights at step 0 for modes 0, 1 and 2; the bands grow from these toward 181 px as step
    * reaches 18.
    */
   private static int horizonTop;
   private static int horizonBottom;
   /**
    * Camera offset in pixels applied by tickShake, while shakeTicks counts the frames left.
    */
   private static int shakeAmount;
   private static int shakeTicks;
   /**
    * Frame counter of the wipe, advanced before each draw; startWipe and the end of a wipe set it
    * back to 0.
    */
   private static int wipeTick = -1;
   /**
    * 0 makes the stripes thin out from stripeSize; any other value makes them widen from zero.
    */
   private static byte wipeDirection;
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;
   private static int stripeSize;
   private static int stripeCount;
   private static boolean wipeVertical;
   private static int originX;
   private static int originY;
   private static int screenWidth;
   private static int screenHeight;
   /**
    * Five ints per queued line: color, x1, y1, x2, y2 in world coordinates, so 100 entries hold 20
    * lines.
    */
   private static int[] lineBuffer;
   private static int lineCount;
   /**
    * Flags drawTransitions reads: entry 2 runs the wipe and entry 8 the bands, so it needs at
    * least nine entries.
    */
   public static int[] activeFlags;
   /**
    * Written by setFlag and setTransition; 19 entries, matching the bound setFlag checks.
    */
   private static int[] flags;
   public static boolean enabled;
   public static int seed;
   private static int fadeColor;
   /**
    * Animation steps a dialog window takes per frame; drawing a style-4 window sets it to 3, which
    * then also applies to every other window.
    */
   private static int repeatCount;
   public static int activeWindow;
   public static int focusWindow;
   public static boolean animationDone;
   // per window: [0] state, [1..4] bounds, [5] mode, [6..7] inset, [8] phase, [9] state before opening finished
   private static int[][] windows;
   private static int frame;
   private static int blinkTicks;
   // fade state of a level, reset when it starts
   public static int fadePhase;
   public static int fadeTimer;
   // groups step once every three frames while set
   public static boolean slowMotion;
   // the mode that dialog windows open with
   public static int windowStyle;

   static {
      screenWidth = 640;
      screenHeight = 360;
      lineBuffer = new int[100];
      flags = new int[19];
      seed = -1081657055;
      fadeColor = -16777216;
      repeatCount = 2;
      activeWindow = -1;
      focusWindow = -1;
      animationDone = false;
      // Six window slots of ten ints each; a slot whose [0] is 0 is free.
      windows = new int[6][10];
   }

   /**
    * Sets mode and step and raises flag 8, except type 3, which clears flag 8 to stop the bands,
    * and type 6, which clears the screen without touching the flag. Types 1 and 5 start at step 18
    * and count down, the others at 0. Types 1 and 2 keep whatever horizons are left, while 0 and 5
    * set them to 72 and 36 and 3 and 4 zero them.
    */
   public static void setTransition(int transitionType) {
      if (transitionType == 1) {
         mode = 1;
         step = 18;
         setFlag(1, 8);
      } else if (transitionType == 2) {
         mode = 2;
         step = 0;
         setFlag(1, 8);
      } else if (transitionType == 4) {
         step = horizonTop = 0;
         horizonBottom = 0;
         mode = 4;
         setFlag(1, 8);
      } else if (transitionType == 5) {
         horizonTop = 72;
         horizonBottom = 36;
         step = 18;
         mode = 5;
         setFlag(1, 8);
      } else if (transitionType == 0) {
         step = 0;
         horizonTop = 72;
         horizonBottom = 36;
         mode = 0;
         setFlag(1, 8);
      } else if (transitionType == 3) {
         mode = 3;
         step = horizonTop = 0;
         horizonBottom = 0;
         setFlag(0, 8);
      } else if (transitionType == 6) {
         GameUtils.clearScreen(Game.currentGraphics, 0, 0, 360);
         mode = 6;
      }

   }

   /**
    * Zero for either argument keeps its old value. duration is divided by 70 into frames: 700
    * gives 10 shake frames, while a nonzero value under 70 gives 0 and ends any shake.
    */
   public static void setShake(int amount, int duration) {
      if (amount != 0) {
         shakeAmount = amount;
      }

      if (duration != 0) {
         shakeTicks = duration / 70;
      }

   }

   /**
    * Adds shakeAmount on even counts and subtracts it on odd ones, one tick per call, so the
    * camera jitters back and forth and over an even number of ticks the moves cancel.
    */
   public static void tickShake() {
      if (shakeTicks > 0) {
         if ((shakeTicks & 1) == 0) {
            Camera.camX += shakeAmount;
            Camera.camY += shakeAmount;
         } else {
            Camera.camX -= shakeAmount;
            Camera.camY -= shakeAmount;
         }

         --shakeTicks;
      }

   }

   /**
    * Without a prior startWipe clipWidth is 0, so the wipe ends on its first frame in
    * drawTransitions.
    */
   public static void setWipe(byte direction) {
      wipeDirection = direction;
      setFlag(1, 2);
   }

   /**
    * Stripe count rounds up by one: horizontal stripes give 360/16 + 1 = 23 rows covering 368 px,
    * vertical ones 640/16 + 1 = 41 columns.
    */
   public static void startWipe(int x, int y, int w, int h, int stripeW, boolean vertical) {
      clipX = 0;
      clipY = 0;
      clipWidth = 640;
      clipHeight = 360;
      stripeSize = 16;
      if (vertical) {
         stripeCount = clipWidth / stripeSize + 1;
      } else {
         stripeCount = clipHeight / stripeSize + 1;
      }

      wipeVertical = vertical;
      wipeTick = 0;
   }

   public static void setBounds(int left, int top, int right, int bottom) {
      originX = 0;
      originY = 0;
      screenWidth = 640;
      screenHeight = 360;
   }

   public static void triggerEvent(byte eventType, int x, int y) {
      setFlag(1, 10);
   }

   /**
    * Once 20 lines are queued, further ones are dropped until drawLines empties the buffer.
    */
   public static void addLine(int color, int x1, int y1, int x2, int y2) {
      if (lineCount < 20) {
         lineBuffer[lineCount * 5] = color;
         lineBuffer[lineCount * 5 + 1] = x1;
         lineBuffer[lineCount * 5 + 2] = y1;
         lineBuffer[lineCount * 5 + 3] = x2;
         lineBuffer[lineCount * 5 + 4] = y2;
         ++lineCount;
      }

   }

   /**
    * Draws and empties the queue, newest line first, shifting by the camera into screen
    * coordinates. The body decrements lineCount before the for update draws that entry, so the
    * line drawn is the one just popped. Colors are ORed with 0x8d000000, and callers must queue
    * lines again every frame.
    */
   public static void drawLines(Graphics graphics) {
      for(; lineCount > 0; graphics.drawLine(lineBuffer[lineCount * 5 + 1] - Camera.camX, lineBuffer[lineCount * 5 + 2] - Camera.camY, lineBuffer[lineCount * 5 + 3] - Camera.camX, lineBuffer[lineCount * 5 + 4] - Camera.camY)) {
         --lineCount;
         graphics.setClip(0, 0, 640, 360);
         graphics.setColor(lineBuffer[lineCount * 5] | 0x8d000000);
      }

   }

   /**
    * Value comes first, then index; indices outside 0..18 are ignored.
    */
   public static void setFlag(int value, int index) {
      if (index < 0 || index >= 19) {
         return;
      }

      flags[index] = value;

   }

   public static void clearLevelFlag(int levelIndex) {
      flags[14] = 0;
   }

   /**
    * Returns the array itself, so writes by the caller change flag state directly.
    */
   public static final int[] getFlags() {
      return flags;
   }

   public static void clearFlags() {
      for(int i = 0; i < flags.length; ++i) {
         flags[i] = 0;
      }

   }

   /**
    * Runs the wipe first and the bands second, so bands are drawn over the wipe.
    */
   public static void drawTransitions(Graphics graphics) {
      int i;
      if (activeFlags[2] > 0) {
         ++wipeTick;
         // The wipe runs while wipeTick is below 2 * clipWidth, 1280 frames for the 640 width;
         // after that it lowers flag 2 and resets.
         if (wipeTick >= -clipWidth && wipeTick < 2 * clipWidth) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.setColor(0);
            if (wipeDirection == 0) {
               // Direction 0: stripe j is stripeSize - wipeTick - j wide. At wipeTick 5, stripe 3
               // is 16 - 5 - 3 = 8 px; later stripes run out first, and from wipeTick 16 every
               // width is zero or less, so nothing is drawn.
               i = stripeSize - wipeTick;
            } else {
               // Other directions: stripe j is wipeTick - j wide, so stripes widen and past 16 px
               // overlap the next one.
               i = wipeTick;
            }

            if (wipeVertical) {
               for (int j = 0; j < stripeCount; ++j) {
                  graphics.fillRect(j * stripeSize, 0, i - j, clipHeight);
               }
            } else {
               for (int j = 0; j < stripeCount; ++j) {
                  graphics.fillRect(0, j * stripeSize, clipWidth, i - j);
               }
            }
         } else {
            setFlag(0, 2);
            wipeDirection = -1;
            wipeTick = 0;
         }
      }

      if (activeFlags[8] > 0) {
         // Modes 1 and 5 count down and hand over to mode 3 at 0; modes 2 and 4 count up and hand
         // over to 6 and 0 at 18. Mode 0 holds step at 0.
         if (mode == 1) {
            --step;
            if (step < 0) {
               step = 0;
               setTransition(3);
            }
         } else if (mode == 2) {
            ++step;
            if (step > 18) {
               step = 18;
               setTransition(6);
            }
         } else if (mode == 4) {
            ++step;
            if (step > 18) {
               step = 18;
               setTransition(0);
            }
         } else if (mode == 5) {
            --step;
            if (step < 0) {
               step = 0;
               setTransition(3);
            }
         } else if (mode == 0) {
            step = 0;
         }

         i = 0;
         int heightTop;
         int heightBottom;
         // Modes 3, 6 and any other value draw zero-height bands, with i left at 0.
         if (mode != 2 && mode != 1 && mode != 0) {
            if (mode != 4 && mode != 5) {
               heightTop = 0;
               heightBottom = 0;
            } else {
               i = step;
               // Modes 4 and 5 scale the bands from 0 up to 72 top and 36 bottom, the size mode 0
               // starts from: step 9 gives 36 and 18.
               heightTop = i * 72 / 18;
               heightBottom = i * 36 / 18;
            }
         } else {
            i = step > 18 ? 18 : step;
            // Modes 0, 1 and 2 run from the horizons up to 181 px: horizonTop 72 at step 9 gives
            // 72 + 9 * 109 / 18 = 126. At 18 both bands are 181 px and overlap by 2 px, covering
            // the screen.
            heightTop = horizonTop + i * (180 - horizonTop + 1) / 18;
            heightBottom = horizonBottom + i * (180 - horizonBottom + 1) / 18;
         }

         graphics.setClip(0, 0, 640, 360);
         GameUtils.fillBand(graphics, 0, 0, 640, heightTop, fadeColor);
         GameUtils.fillBand(graphics, 0, 360 - heightBottom, 640, heightBottom, fadeColor);
         // While i is below 18, two lines in different colors mark each band's inner edge.
         if (i != 18) {
            graphics.setColor(4276545);
            graphics.drawLine(0, heightTop, 640, heightTop);
            graphics.drawLine(0, 360 - heightBottom - 1, 640, 360 - heightBottom - 1);
            graphics.setColor(6974058);
            graphics.drawLine(0, heightTop + 1, 640, heightTop + 1);
            graphics.drawLine(0, 360 - heightBottom - 2, 640, 360 - heightBottom - 2);
         }
      }

   }

   public static void setEnabled(boolean flag) {
      if (enabled == flag) {
         return;
      }

      enabled = flag;
   }

   /**
    * Takes the first free slot, stores style as its state, so a style of 0 leaves the slot free,
    * and returns the slot index, or -1 when all six are in use.
    */
   public static int addWindow(int x, int y, int width, int height, int style, int mode, int reserved) {
      int i = -1;
      for(int j = 0; j < 6; ++j) {
         if (windows[j][0] == 0) {
            windows[j][0] = style;
            windows[j][1] = x;
            windows[j][2] = y;
            windows[j][3] = width;
            windows[j][4] = height;
            windows[j][5] = mode;
            // Insets count steps, not pixels. Style 4 starts at width/4 - 1 (49 for width 200),
            // and style 2 at half-width/6 - 1 (15 for 200). Style 5 opens only horizontally and
            // style 6 only vertically; the other inset starts at 0.
            if (windows[j][0] == 4) {
               windows[j][6] = width / 4 - 1;
               windows[j][7] = height / 4 - 1;
            } else if (windows[j][0] == 2) {
               windows[j][6] = width / 2 / 6 - 1;
               windows[j][7] = height / 2 / 6 - 1;
            } else if (windows[j][0] == 6) {
               windows[j][6] = 0;
               windows[j][7] = height / 2 / 4 - 1;
            } else if (windows[j][0] == 5) {
               windows[j][6] = width / 2 / 4 - 1;
               windows[j][7] = 0;
            }

            // Phase 3 is nonzero, so a style-4 window starts in the inset-shrinking branch of
            // drawWindows.
            windows[j][8] = 3;
            i = j;
            j = 6;
         }
      }

      return i;
   }

   /**
    * Frees every slot at once with no closing animation; insets are left as they are.
    */
   public static void clearWindows() {
      if (windows != null) {
         for(int i = 0; i < 6; ++i) {
            windows[i][0] = 0;
         }

         animationDone = false;
      }
   }

   /**
    * Frees the slot at once; windowID must be below 6, and a negative id such as the -1 from
    * addWindow is ignored.
    */
   public static void closeWindow(int windowID) {
      if (windows != null && windowID >= 0) {
         windows[windowID][0] = 0;
         windows[windowID][6] = 0;
      }
   }

   /**
    * Picks the closing state from the state saved in [9] when opening finished: 1 and 2 to 3, 5 to
    * 7, 6 to 8. Other saved values leave the state unchanged.
    */
   public static void expandWindow(int windowID) {
      if (windows == null) {
      }
      else {
         // [9] is written by drawWindows when opening finishes; states 3, 7 and 8 then animate the
         // close until the slot returns to 0.
         if (windows[windowID][9] == 1 || windows[windowID][9] == 2) {
            windows[windowID][0] = 3;
         } else if (windows[windowID][9] == 5) {
            windows[windowID][0] = 7;
         } else if (windows[windowID][9] == 6) {
            windows[windowID][0] = 8;
         }

      }
   }

   /**
    * Advances each window by repeatCount steps per frame but draws it once. frame and
    * animationDone are shared across slots: any animating window resets them, and an open window
    * in state 1 sets animationDone after more than three frames.
    */
   public static void drawWindows(Graphics graphics) {
      graphics.setClip(0, 0, 640, 360);
      if (windows != null) {
         for (int i = 0; i < 6; ++i) {
            int windID = i;
            if (windID < 0) {
               ActorCount.check(false, "windowID 不正确");
            } else {
               switch (windows[windID][0]) {
                  case 1:
                     drawWindowFrame(graphics, windows[windID][1], windows[windID][2], windows[windID][3], windows[windID][4], 0);
                     ++frame;
                     if (frame > 3) {
                        animationDone = true;
                     }
                     break;
                  case 2:
                  case 5:
                  case 6:
                     frame = 0;
                     animationDone = false;

                     // Opening: insets count down one step per pass, 6 px per step in state 2 and
                     // 4 px in 5 and 6. A width-200 style-2 window starts 15 steps in, 90 px per
                     // side, so at two passes per frame it opens in 8 frames.
                     for(int pass = 0; pass < repeatCount; ++pass) {
                        int insetX = 0;
                        int insetY = 0;
                        if (windows[windID][0] == 2) {
                           insetX = windows[windID][6] * 6;
                           insetY = windows[windID][7] * 6;
                        } else {
                           insetX = windows[windID][6] << 2;
                           insetY = windows[windID][7] << 2;
                        }

                        // Only the last pass draws, so each frame shows one step of the animation.
                        if (pass == repeatCount - 1) {
                           drawWindowFrame(graphics, windows[windID][1] + insetX, windows[windID][2] + insetY, windows[windID][3] - insetX * 2, windows[windID][4] - insetY * 2, 0);
                        }

                        if (windows[windID][0] == 2) {
                           if (windows[windID][6] > 0) {
                              --windows[windID][6];
                           }

                           if (windows[windID][7] > 0) {
                              --windows[windID][7];
                           }
                        } else if (windows[windID][0] == 5) {
                           if (windows[windID][6] > 0) {
                              --windows[windID][6];
                           }
                        } else if (windows[windID][0] == 6 && windows[windID][7] > 0) {
                           --windows[windID][7];
                        }

                        // Both insets at 0 means fully open: the opening state moves to [9] for
                        // expandWindow and the slot becomes state 1.
                        if (windows[windID][6] == 0 && windows[windID][7] == 0) {
                           windows[windID][9] = windows[windID][0];
                           windows[windID][0] = 1;
                        }
                     }
                     break;
                  case 3:
                  case 7:
                  case 8:
                     frame = 0;
                     animationDone = false;

                     // Closing: insets count up toward half-size / 4 - 1 in 4 px steps, 24 steps
                     // for width 200, and reaching the limit frees the slot. State 7 grows only
                     // the horizontal inset, 8 only the vertical one.
                     for(int pass = 0; pass < repeatCount; ++pass) {
                        int insetX = 0;
                        int insetY = 0;
                        int maxInsetX = 0;
                        int maxInsetY = 0;
                        if (windows[windID][0] == 2) {
                           insetX = windows[windID][6] * 6;
                           insetY = windows[windID][7] * 6;
                           maxInsetX = windows[windID][3] / 2 / 6 - 1;
                           maxInsetY = windows[windID][4] / 2 / 6 - 1;
                        } else {
                           insetX = windows[windID][6] << 2;
                           insetY = windows[windID][7] << 2;
                           maxInsetX = windows[windID][3] / 2 / 4 - 1;
                           maxInsetY = windows[windID][4] / 2 / 4 - 1;
                        }

                        if (pass == repeatCount - 1) {
                           drawWindowFrame(graphics, windows[windID][1] + insetX, windows[windID][2] + insetY, windows[windID][3] - insetX * 2, windows[windID][4] - insetY * 2, 0);
                        }

                        if (windows[windID][0] == 3) {
                           if (windows[windID][6] < maxInsetX) {
                              ++windows[windID][6];
                           }

                           if (windows[windID][7] < maxInsetY) {
                              ++windows[windID][7];
                           }
                        } else if (windows[windID][0] == 7) {
                           if (windows[windID][6] < maxInsetX) {
                              ++windows[windID][6];
                           }
                        } else if (windows[windID][0] == 8 && windows[windID][7] < maxInsetY) {
                           ++windows[windID][7];
                        }

                        if (windows[windID][0] == 3) {
                           if (windows[windID][6] == maxInsetX && windows[windID][7] == maxInsetY) {
                              windows[windID][0] = 0;
                           }
                        } else if (windows[windID][0] == 7) {
                           if (windows[windID][6] == maxInsetX) {
                              windows[windID][0] = 0;
                           }
                        } else if (windows[windID][0] == 8 && windows[windID][7] == maxInsetY) {
                           windows[windID][0] = 0;
                        }
                     }
                     break;
                  // Style-4 insets are pixels, limited to size / 4 - 1. Phase 0 grows them and
                  // switches to 1 at the limit; other phases shrink them and switch back to 0 at
                  // zero, so the window keeps pulsing until freed.
                  case 4:
                     frame = 0;
                     repeatCount = 3;
                     if (windows[windID][8] == 0) {
                        for(int pass = 0; pass < repeatCount; ++pass) {
                           int insetX = windows[windID][6];
                           int insetY = windows[windID][7];
                           if (pass == repeatCount - 1) {
                              drawWindowFrame(graphics, windows[windID][1] + insetX, windows[windID][2] + insetY, windows[windID][3] - insetX * 2, windows[windID][4] - insetY * 2, windows[windID][0]);
                           }

                           if (windows[windID][6] < windows[windID][3] / 4 - 1) {
                              ++windows[windID][6];
                           }

                           if (windows[windID][7] < windows[windID][4] / 4 - 1) {
                              ++windows[windID][7];
                           }

                           if (windows[windID][6] == windows[windID][3] / 4 - 1 && windows[windID][7] == windows[windID][4] / 4 - 1) {
                              windows[windID][8] = 1;
                           }
                        }
                     } else {
                        for(int pass = 0; pass < repeatCount; ++pass) {
                           int insetX = windows[windID][6];
                           int insetY = windows[windID][7];
                           if (pass == repeatCount - 1) {
                              drawWindowFrame(graphics, windows[windID][1] + insetX, windows[windID][2] + insetY, windows[windID][3] - insetX * 2, windows[windID][4] - insetY * 2, windows[windID][0]);
                           }

                           if (windows[windID][6] > 0) {
                              --windows[windID][6];
                           }

                           if (windows[windID][7] > 0) {
                              --windows[windID][7];
                           }

                           if (windows[windID][6] == 0 && windows[windID][7] == 0) {
                              windows[windID][8] = 0;
                           }
                        }
                     }
               }
            }
         }

      }
   }

   /**
    * Fills the box enlarged by 5 px on each side, then outlines it in black; style 4 draws
    * nothing.
    */
   private static void drawWindowFrame(Graphics graphics, int x, int y, int width, int height, int style) {
      if (style != 4) {
         graphics.setColor(16777215);
         graphics.fillRect(x - 5, y - 5, width + 5 * 2, height + 5 * 2);
         graphics.setColor(0);
         graphics.drawRect(x - 5, y - 5, width + 5 * 2, height + 5 * 2);
      }
   }

    /**
     * Counts blinkTicks down to 0 and reports whether the remaining count is odd, so the result
     * alternates each call and is false once the count runs out.
     */
    public static boolean blink() {
        if(blinkTicks > 0) {
            --blinkTicks;
        }

        return blinkTicks % 2 == 1;
    }

    /**
     * True on the ticks that blink hides the scene.
     */
    public static boolean isBlinking() {
        return blinkTicks % 2 == 1;
    }

    /**
     * Starts the effect with the given flag index.
     */
    public static void startEffect(int index) {
        setFlag(1, index);
    }
}
