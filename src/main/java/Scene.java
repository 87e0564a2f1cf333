/*
 * Holds the whole game world as static state, including the actor, bird and cloud pools, score,
 * ammo and the difficulty values derived from the level. loadResources must run first, because it
 * loads the sprites and pre-draws the background from them. startLevel must run next, because it
 * fills the pools and creates the water actor that tick and render use. Each frame, tick reads
 * keys to steer the crosshair and throw joints, spawns bird waves, moves to the next level and
 * counts the score up. onHit and spawnOfType turn collisions into feathers, beanies, explosions
 * and points, and render draws the world back to front with the HUD on top.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scene {
   /**
    * World-space y of the boundary between sky and sea; buildBackground scales it by
    * SpriteActor.SCALE >> 12 into pixels of the background image.
    */
   public static final int skyLevel = 1536;
   /**
    * Works out to 3072, the world-space y of the boundary between sea and sand.
    */
   public static final int seaLevel = 2 * skyLevel;
   public static final int islandX = skyLevel / 3;
   public static final int islandY = 1680;
   public static boolean active = false;
   public static boolean gameOver = false;
   /**
    * The order sets each name's index in sprites, because loadResources passes this array to the
    * loader and then looks indexes up by name.
    */
   public static String[] imageNames = {
      "crossHair", "joint", "bird01", "wateredge", "horrizon", "explosion01", "sky1", "sky2", "sky3", "plant", 
      "miniplant", "beanie", "score", "feather", "limboking", "wave", "smoke1", "island", "arm", "limbokinghead", 
      "seagulhead", "logo", "arrows"
   };
   public static int jointImage = 0;
   public static final int skyColor = 0x3D9AEB;
   public static final int seaColor = 0x58BFCE;
   public static final int sandColor = 0xFFF8EC;
   public static SpriteFrames[] sprites;
   /**
    * Pool shared by the crosshair, the thrower, joints, feathers, beanies, particles and
    * explosions; spawn reuses any slot whose type is TYPE_NONE.
    */
   public static SpriteActor[] actors = { null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null };
   public static SpriteActor[] birds = { null, null, null, null, null, null, null, null };
   public static SpriteActor[] clouds = { null, null, null };
   public static SpriteActor thrower;
   public static SpriteActor player;
   public static SpriteActor water;
   public static int waterEdgeImage;
   public static int horizonImage;
   public static int islandImage;
   public static boolean waveActive = false;
   /**
    * Bird spawns left in the current wave; when it drops below 0, the wave ends.
    */
   public static int wavesLeft = 0;
   /**
    * Update calls left until the next bird spawn.
    */
   public static int waveTimer = 0;
   public static int scoreImage;
   /**
    * points is the real score, and pointsTarget is the shown value that counts up to it.
    */
   public static int points = 0;
   public static int pointsTarget = 0;
   public static int pointsDisplay = 0;
   public static Image background;
   public static String message;
   public static long messageTime;
   public static int level;
   public static int enemySpeed;
   public static int maxWaves;
   public static int damping;
   /**
    * Counts down each time the field is clear and no wave is running; once it goes below 0, the
    * level advances.
    */
   public static int levelDelay;
   public static int ammo = 0;
   public static int ammoDisplay = 0;
   public static int intensity;
   /**
    * Frames left before another throw is allowed; both a throw and setupLevel set it to 11.
    */
   public static long cooldown = 0L;

   /**
    * startLevel refills every slot with a fresh actor afterwards.
    */
   public static void clearPools() {
      for(int i = 0; i < actors.length; ++i) {
         actors[i] = null;
      }

      for(int i = 0; i < birds.length; ++i) {
         birds[i] = null;
      }

      for(int i = 0; i < clouds.length; ++i) {
         clouds[i] = null;
      }
   }

   /**
    * buildBackground comes last because it draws with the sprite indexes looked up just before it.
    */
   public static void loadResources() {
      sprites = ResourceStore.loadSprites("game.dat", imageNames, false);
      SpriteActor.initSprites();
      waterEdgeImage = SpriteFrames.indexOfString(imageNames, "wateredge");
      horizonImage = SpriteFrames.indexOfString(imageNames, "horrizon");
      islandImage = SpriteFrames.indexOfString(imageNames, "island");
      scoreImage = SpriteFrames.indexOfString(imageNames, "score");
      jointImage = SpriteFrames.indexOfString(imageNames, "joint");
      buildBackground();
   }

   /**
    * When resume is true, level, score and ammo are kept; the pools are rebuilt, a wave of 4
    * spawns starts and enemySpeed drops back to 32.
    */
   public static void startLevel(boolean resume) {
      gameOver = false;

      for(int i = 0; i < actors.length; ++i) {
         actors[i] = new SpriteActor();
      }

      for(int i = 0; i < birds.length; ++i) {
         birds[i] = new SpriteActor();
      }

      for(int i = 0; i < clouds.length; ++i) {
         clouds[i] = new SpriteActor();
      }

      // On a new game the last two slots are reserved for the player (type 1) and the thrower (type
      // 4). Ammo starts at 10, and setupLevel adds 20 to make 30.
      if (!resume) {
         actors[actors.length - 1].type = SpriteActor.TYPE_CROSSHAIR;
         actors[actors.length - 1].posX = 2048;
         actors[actors.length - 1].posY = 2048;
         player = actors[actors.length - 1];
         actors[actors.length - 2].type = SpriteActor.TYPE_LIMBOKING;
         actors[actors.length - 2].posX = 2048;
         actors[actors.length - 2].posY = SpriteActor.GROUND_Y;
         thrower = actors[actors.length - 2];
         level = 0;
         ammo = 10;
         setupLevel();
         // The crosshair is updated once before initOffsets and updateCamera run, so those calls
         // see it after one step.
         player.update();
         SpriteActor.initOffsets();
         SpriteActor.updateCamera();
         points = 0;
         pointsTarget = 0;
         pointsDisplay = 0;
         GameView.highscorePending = false;
      } else {
         waveActive = true;
         wavesLeft = 4;
         enemySpeed = 32;
      }

      // The three clouds start at x 512, 1877 and 3242, at y 768 plus 0 to 511, and drift 3 units
      // per update; their types are TYPE_SKY1 and the two values after it.
      int cx = 512;
      int cy = 768;

      for(int i = 0; i < 3; ++i) {
         clouds[i].type = SpriteActor.TYPE_SKY1 + i;
         clouds[i].posX = cx;
         clouds[i].posY = cy + (Main.random.nextInt() & 511);
         clouds[i].velocityX = 3;
         cx += 1365;
      }

      // Frame -1 is set on a fresh water actor, and tick, update and render need it to exist.
      water = new SpriteActor();
      water.type = SpriteActor.TYPE_WAVE;
      water.frame = -1;
   }

   public static void setupLevel() {
      messageTime = GameView.now;
      message = Lang.translate("Game_Level") + " " + (level + 1);
      // Worked values for level 0: 2 waves, speed 32, damping 128, 20 ammo added, intensity 0. The
      // caps take effect at level 8 for waves, level 12 for damping, level 4 for added ammo and level
      // 16 for intensity.
      maxWaves = 2 + (level >> 1);
      if (maxWaves > 6) {
         maxWaves = 6;
      }

      // enemySpeed has no cap; for example, level 5 gives 32 + 20 = 52.
      enemySpeed = 32 + (level << 2);
      damping = 128 + (level << 3);
      if (damping > 224) {
         damping = 224;
      }

      levelDelay = 4;
      int added = 20 + 5 * level;
      if (added > 40) {
         added = 40;
      }

      // For example, 70 ammo at level 4 plus 40 makes 110, which is capped to 80.
      ammo += added;
      if (ammo > 80) {
         ammo = 80;
      }

      // spawnOfType multiplies a bird's vertical swing by intensity >> 8, so at level 0 birds do
      // not bob at all.
      intensity = level << 4;
      if (intensity > 256) {
         intensity = 256;
      }

      cooldown = 11L;
   }

   /**
    * Advances the world like tick, but reads no keys, counts no birds and checks neither game over
    * nor level changes.
    */
   public static void update() {
      for(int i = 0; i < actors.length; ++i) {
         if (actors[i] != null) {
            actors[i].update();
         }
      }

      for(int i = 0; i < birds.length; ++i) {
         if (birds[i] != null) {
            birds[i].update();
         }
      }

      // With wavesLeft at 2, the first two expiries spawn a bird and the third ends the wave, so
      // each wave spawns wavesLeft birds. A bird enters at y 1536 to 1791 from x -512 or 4608, and
      // the next one follows after 30 to 45 calls.
      if (waveActive) {
         --waveTimer;
         if (waveTimer < 0) {
            --wavesLeft;
            if (wavesLeft < 0) {
               waveActive = false;
            } else {
               int y = 1536 + (Main.random.nextInt() & 255);
               int dir = Main.random.nextInt() & 1;
               waveTimer = 30 + (Main.random.nextInt() & 15);
               if (dir != 0) {
                  spawn(SpriteActor.TYPE_BIRD, null, -512, y);
               } else {
                  spawn(SpriteActor.TYPE_BIRD, null, 4608, y);
               }
            }
         }
      }

      water.update();

      for(int i = 0; i < clouds.length; ++i) {
         clouds[i].update();
      }

      SpriteActor.updateCamera();
   }

   /**
    * When animate is false, only water, clouds, the camera, the score count-up and the end-of-game
    * transition advance.
    */
   public static void tick(boolean animate) {
      active = animate;
      int birdsAlive = 0;
      int shotCount = 0;
      if (animate) {
         if (cooldown > 0L) {
            --cooldown;
         }

         for(int i = 0; i < actors.length; ++i) {
            // shotCount counts joints still flying, so the game does not end while the last joint
            // can still hit a bird.
            if (actors[i].type == SpriteActor.TYPE_JOINT) {
               ++shotCount;
            }

            if (actors[i] != null) {
               if (!gameOver && actors[i].type == SpriteActor.TYPE_CROSSHAIR) {
                  // Each held direction adds 64 to the crosshair velocity per frame.
                  if (KeyUtil.isKeyDown(KeyUtil.ACTION_RIGHT)) {
                     actors[i].velocityX += 64;
                  }

                  if (KeyUtil.isKeyDown(KeyUtil.ACTION_LEFT)) {
                     actors[i].velocityX -= 64;
                  }

                  if (KeyUtil.isKeyDown(KeyUtil.ACTION_DOWN)) {
                     actors[i].velocityY += 64;
                  }

                  if (KeyUtil.isKeyDown(KeyUtil.ACTION_UP)) {
                     actors[i].velocityY -= 64;
                  }

                  // The press is counted even if fireBullet declines to throw; that only postpones
                  // the game-over check by a frame.
                  if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_FIRE)) {
                     fireBullet(actors[i], thrower);
                     ++shotCount;
                  }

                  if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_SOFT_RIGHT)) {
                     GameView.setMenuOpen(true);
                  }
               }

               actors[i].update();
            }
         }

         // Setting highscorePending starts the ending sequence handled at the bottom of this
         // method.
         if (shotCount == 0 && ammo == 0 && !gameOver) {
            gameOver = true;
            GameView.highscorePending = true;
            message = Lang.translate("Game_GameOver");
            messageTime = GameView.now;
         }

         if (message != null && GameView.now - messageTime > 3000L) {
            message = null;
         }

         // While a message is showing, the wave actors are not updated and birdsAlive stays 0,
         // unless the game-over flag is pending.
         if (message == null || GameView.highscorePending) {
            for(int i = 0; i < birds.length; ++i) {
               if (birds[i] != null) {
                  if (birds[i].type == SpriteActor.TYPE_BIRD) {
                     ++birdsAlive;
                  }

                  birds[i].update();
               }
            }
         }

         // With levelDelay at 4, the values 3, 2, 1 and 0 each start a wave of maxWaves birds
         // after 35 frames. At -1 the level advances instead, and setupLevel resets levelDelay to
         // 4.
         if (birdsAlive == 0 && !waveActive && !gameOver) {
            --levelDelay;
            if (levelDelay < 0) {
               ++level;
               setupLevel();
            } else {
               waveActive = true;
               waveTimer = 35;
               wavesLeft = maxWaves;
            }
         }

         if (waveActive) {
            --waveTimer;
            if (waveTimer < 0) {
               --wavesLeft;
               if (wavesLeft < 0) {
                  waveActive = false;
               } else {
                  int y = 1536 + (Main.random.nextInt() & 255);
                  int dir = Main.random.nextInt() & 1;
                  waveTimer = 30 + (Main.random.nextInt() & 15);
                  if (dir != 0) {
                     spawn(SpriteActor.TYPE_BIRD, null, -512, y);
                  } else {
                     spawn(SpriteActor.TYPE_BIRD, null, 4608, y);
                  }
               }
            }
         }
      }

      water.update();

      for(int i = 0; i < clouds.length; ++i) {
         clouds[i].update();
      }

      SpriteActor.updateCamera();
      // the shown score counts up towards the real score in steps
      if (pointsTarget != points) {
         if (points - pointsTarget > 100) {
            pointsTarget += 100;
         } else if (points - pointsTarget > 10) {
            pointsTarget += 10;
         } else {
            ++pointsTarget;
         }
      }

      // The packed forms are what drawPackedNumber draws in render.
      pointsDisplay = (int)KeyUtil.packDecimalDigits(pointsTarget);
      ammoDisplay = (int)KeyUtil.packDecimalDigits(ammo);
      // Once scrolling has stopped, the game goes straight to the menu if no highscore is pending.
      // Otherwise it waits until the game-over message has expired, scrolls to scrollLimit, and
      // switches to the menu once the view rests there.
      if (gameOver && !GameView.isScrolling()) {
         if (!GameView.highscorePending) {
            GameView.setState(GameView.STATE_MENU);
         } else if (message == null) {
            if (GameView.scrollTarget != GameView.scrollLimit) {
               GameView.scrollTarget = GameView.scrollLimit;
            } else {
               GameView.setState(GameView.STATE_MENU);
            }
         }
      }

   }

   /**
    * A throw is refused without ammo, while ARM_FRAME is nonzero or during cooldown. Incrementing
    * ARM_FRAME blocks further throws until it is set back to 0, and if no slot is free, no ammo is
    * used.
    */
   public static void fireBullet(SpriteActor aim, SpriteActor thrower) {
      if (ammo <= 0 || SpriteActor.ARM_FRAME != 0 || cooldown > 0L) {
         return;
      }

      for(int i = 0; i < actors.length; ++i) {
         if (actors[i].type == SpriteActor.TYPE_NONE) {
            actors[i].type = SpriteActor.TYPE_JOINT;
            actors[i].posX = thrower.posX + SpriteActor.ARM_OFFSET_X;
            actors[i].posY = thrower.posY - 256;
            actors[i].aimX = aim.posX;
            actors[i].aimY = aim.posY;
            actors[i].lifeTimer = SpriteActor.ANIM_FRAMES;
            // Velocity is the distance to the aim point divided by lifeTimer, truncated toward
            // zero, so the joint heads for where the crosshair was at the moment of the throw.
            actors[i].velocityX = (actors[i].aimX - actors[i].posX) / actors[i].lifeTimer;
            actors[i].velocityY = (actors[i].aimY - actors[i].posY) / actors[i].lifeTimer;
            SpriteActor.ARM_FRAME++;
            --ammo;
            cooldown = 11L;
            break;
         }
      }

   }

   /**
    * Null slots are skipped; it returns null when every slot is busy, and callers then drop the
    * spawn.
    */
   public static SpriteActor findFree(SpriteActor[] list) {
      for(int i = 0; i < list.length; ++i) {
         if (list[i] != null && list[i].type == SpriteActor.TYPE_NONE) {
            return list[i];
         }
      }

      return null;
   }

   public static void spawn(int type, SpriteActor trigger, int x, int y) {
      spawnOfType(type, trigger, x, y, 0);
   }

   /**
    * A non-null trigger overrides x and y with its own position and passes on its velocity; size
    * is read only for particles.
    */
   public static void spawnOfType(int type, SpriteActor trigger, int x, int y, int size) {
      int vx = 0;
      int vy = 0;
      if (trigger != null) {
         vx = trigger.velocityX;
         vy = trigger.velocityY;
         x = trigger.posX;
         y = trigger.posY;
      }

      switch(type) {
      case SpriteActor.TYPE_BIRD:
         SpriteActor a = findFree(birds);
         if (a != null) {
            a.baseY = y;
            // For example, a random base of 500 at intensity 128 gives 500 * 128 >> 8 = 250.
            a.amplitudeY = (384 + (Main.random.nextInt() & 255)) * intensity >> 8;
            a.phaseStep = 384 + (Main.random.nextInt() & 255);
            a.amplitudeX = 384 + (Main.random.nextInt() & 255);
            a.phaseStepX = 384 + (Main.random.nextInt() & 255);
            a.posX = x;
            a.posY = y;
            // Birds that enter on the left half fly right, and those on the right half fly left,
            // at enemySpeed plus 0 to 15.
            if (x < 2048) {
               a.velocityX = enemySpeed + (Main.random.nextInt() & 15);
            } else {
               a.velocityX = -(enemySpeed + (Main.random.nextInt() & 15));
            }

            a.targetVelocity = a.velocityX;
            a.velocityY = 52;
            a.lifeTimer = 40;
            a.type = type;
            a.lifeTimer = 150;
         }
         break;
      case SpriteActor.TYPE_FEATHER:
         // Each feather takes its own free slot, so a nearly full pool yields fewer than four.
         // Jitter is -64 to 63 horizontally and -64 to -191 vertically.
         for(int i = 0; i < 4; ++i) {
            SpriteActor p = findFree(actors);
            if (p != null) {
               int jvx = (Main.random.nextInt() & 127) - 64;
               int jvy = -64 - (Main.random.nextInt() & 127);
               p.reset();
               p.posX = x;
               p.posY = y;
               p.velocityX = vx + jvx;
               p.velocityY = vy + jvy;
               p.lifeTimer = 40 + (Main.random.nextInt() & 15);
               p.type = type;
            }
         }
         break;
      case SpriteActor.TYPE_BEANIE:
         SpriteActor n = findFree(actors);
         if (n != null) {
            n.posX = x;
            n.posY = y;
            n.velocityX = vx;
            // The beanie starts 128 units per update further toward negative y than its trigger.
            n.velocityY = vy - 128;
            n.lifeTimer = 30;
            n.type = type;
            n.frame = 0;
         }
         break;
      case SpriteActor.TYPE_PARTICLES:
         n = findFree(actors);
         if (n != null) {
            n.posX = x;
            n.posY = y;
            n.velocityX = vx + ((Main.random.nextInt() & 31) - 16);
            n.velocityY = vy;
            n.lifeTimer = SpriteActor.SHORT_ANIM_FRAMES;
            n.phase = Main.random.nextInt();
            n.phaseX = Main.random.nextInt();
            n.type = type;
            n.frame = 0;
            // size is only nonzero through spawnOfType. For example, 110 gives an amplitude
            // of 20.
            n.amplitudeY = (size << 2) / 22;
         }
         break;
      // Used for TYPE_EXPLOSION from onHit; it keeps the trigger's velocity and has a lifeTimer of
      // 0.
      default:
         n = findFree(actors);
         if (n != null) {
            n.posX = x;
            n.posY = y;
            n.velocityX = vx;
            n.velocityY = vy;
            n.lifeTimer = 0;
            n.type = type;
            n.frame = 0;
         }
      }

   }

   /**
    * For a joint, each live bird that overlaps it is scored through a recursive call and then
    * reset. Each live bird that does not overlap spawns an explosion at the joint.
    */
   public static void onHit(SpriteActor actor) {
      switch(actor.type) {
      case SpriteActor.TYPE_JOINT:
         for(int i = 0; i < birds.length; ++i) {
            if (birds[i].type == SpriteActor.TYPE_BIRD) {
               if (KeyUtil.collidesBounds(birds[i], actor)) {
                  onHit(birds[i]);
                  birds[i].reset();
               } else {
                  spawn(SpriteActor.TYPE_EXPLOSION, actor, 0, 0);
               }
            }
         }
         break;
      case SpriteActor.TYPE_BIRD:
         spawn(SpriteActor.TYPE_FEATHER, actor, 0, 0);
         spawn(SpriteActor.TYPE_BEANIE, actor, 0, 0);
         // The score grows with the bird's remaining lifeTimer; for example, a lifeTimer of 100
         // gives 223 points.
         points += 123 + actor.lifeTimer;
      }

   }

   /**
    * Converts the world levels to pixels with SCALE >> 12 and paints sky, sea and sand bands.
    * Horizon and water-edge tiles run across the full width: with 48-pixel tiles, 256 / 48 + 1 = 6
    * tiles cover 288 pixels, so no gap is left at the right.
    */
   private static void buildBackground() {
      background = Image.createImage(256, 256);
      if (background != null) {
         int sky = SpriteActor.SCALE * skyLevel >> 12;
         int sea = SpriteActor.SCALE * seaLevel >> 12;
         int ix = SpriteActor.SCALE * islandX >> 12;
         int iy = SpriteActor.SCALE * islandY >> 12;
         Graphics g = background.getGraphics();
         g.setColor(skyColor);
         g.fillRect(0, 0, 256, sky);
         g.setColor(seaColor);
         g.fillRect(0, sky, 256, sea - sky);
         g.setColor(sandColor);
         g.fillRect(0, sea, 256, 256 - sea);
         int hx = 256 / sprites[horizonImage].getFrameWidth() + 1;
         int wx = 256 / sprites[waterEdgeImage].getFrameWidth() + 1;
         int pos = 0;

         for(int i = 0; i < hx; ++i) {
            sprites[horizonImage].setPosition(pos, sky);
            sprites[horizonImage].draw(g);
            pos += sprites[horizonImage].getFrameWidth();
         }

         pos = 0;

         for(int i = 0; i < wx; ++i) {
            sprites[waterEdgeImage].setPosition(pos, sea);
            sprites[waterEdgeImage].draw(g);
            pos += sprites[waterEdgeImage].getFrameWidth();
         }

         sprites[islandImage].setPosition(ix, iy);
         sprites[islandImage].draw(g);
      }

   }

   /**
    * Anchor 20 is Graphics.TOP | Graphics.LEFT. Shifting the background by the camera position
    * scrolls the world, and the HUD is drawn only while playing.
    */
   public static void render(Graphics g) {
      g.drawImage(background, -SpriteActor.CAMERA_X, -SpriteActor.CAMERA_Y, 20);
      water.render(g);

      for(int i = 0; i < clouds.length; ++i) {
         clouds[i].render(g);
      }

      for(int i = 0; i < birds.length; ++i) {
         if (birds[i] != null) {
            birds[i].render(g);
         }
      }

      for(int i = 0; i < actors.length; ++i) {
         if (actors[i] != null) {
            actors[i].render(g);
         }
      }

      if (GameView.state == GameView.STATE_PLAYING) {
         if (message != null) {
            Font font = KeyUtil.getFontByIndex(KeyUtil.FONT_MEDIUM_BOLD);
            g.setFont(font);
            int width = font.stringWidth(message);
            // Shift binds looser than minus, so this is (screenWidth - width) / 2; for example,
            // 176 and 80 give 48.
            int x = GameView.screenWidth - width >> 1;
            int baseY = GameView.gameHeight >> 2;
            // outline drawn around the text before the text itself
            g.setColor(0x16749D);
            g.drawString(message, x - 1, baseY - 1, 20);
            g.drawString(message, x, baseY - 1, 20);
            g.drawString(message, x + 1, baseY - 1, 20);
            g.drawString(message, x - 1, baseY, 20);
            g.drawString(message, x, baseY, 20);
            g.drawString(message, x + 1, baseY, 20);
            g.drawString(message, x - 1, baseY + 1, 20);
            g.drawString(message, x, baseY + 1, 20);
            g.drawString(message, x + 1, baseY + 1, 20);
            g.setColor(0xFFE054);
            g.drawString(message, x, baseY, 20);
         }

         // The score is right-aligned as five digits in the width of the score sprite's frames.
         int score_x = GameView.screenWidth - 2 - 5 * sprites[scoreImage].getFrameWidth();
         KeyUtil.drawPackedNumber(g, score_x, 2, 0, 5, sprites[scoreImage], false, pointsDisplay);
         int joint_x = 2;
         sprites[jointImage].setPosition(joint_x, 2);
         sprites[jointImage].setFrameIndex(sprites[jointImage].getFrameCount() - 1);
         sprites[jointImage].draw(g);
         joint_x += sprites[jointImage].getFrameWidth() + 2;
         // Above 10 the ammo count is always shown; at 10 or below it blinks with bit 256 of the
         // clock.
         if (ammo > 10 || (GameView.now & 256L) != 0L) {
            KeyUtil.drawPackedNumber(g, joint_x, 2, 0, 2, sprites[scoreImage], false, ammoDisplay);
         }
      }

   }
}
