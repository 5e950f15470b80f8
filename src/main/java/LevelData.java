/*
 * Parses a level's tile frames and a list of drawing commands from a ByteStream, then replays
 * those commands onto the shared Screen canvas. Each command is an int array whose first element
 * is its type: 1 bitmap, 9 animated frame, 7 clip rectangle and 10 particle emitter. Of the
 * remaining types, 3 fills a rectangle, 2 outlines one, 6 fills a polygon and the rest fill
 * triangles. The hd flag selects a compact encoding with bytes instead of shorts for coordinates
 * and sizes. copyWith shares tiles and commands but gives each copy its own emitters.
 */
import java.io.EOFException;

public class LevelData {

	private static final Frame[] EMPTY_TILES = new Frame[0];
	private static final int[][] EMPTY_COMMANDS = new int[0][];

	private Frame[] tiles;
	private int[][] commands;

	private Bitmap bounds;
	private int originX;
	private int originY;
	private Frame2 provider;

	private static int[] scratch = new int[2];

	/**
	 * Slots are filled in command order, and each type-10 command stores its slot index in element
	 * 1 so that draw can find its emitter.
	 */
	private ParticleEmitter[] sprites;
	private static final ParticleEmitter[] EMPTY_SPRITES = new ParticleEmitter[0];

	private LevelData() {
	}

	/**
	 * load fills emitter slots from index 0 without gaps, so copying the first countSprites
	 * entries keeps every slot index that the shared commands refer to.
	 */
	public LevelData copyWith(Frame2 provider) {
		LevelData copy = new LevelData();
		copy.provider = provider;
		copy.bounds = bounds;
		copy.commands = commands;
		copy.tiles = tiles;
		copy.originX = originX;
		copy.originY = originY;
		if (sprites != null) {
			int count = countSprites();
			copy.sprites = new ParticleEmitter[count];
			for (int i = 0; i < count; i++) {
				copy.sprites[i] = sprites[i].copy();
			}
		}
		return copy;
	}

	private int countSprites() {
		if (sprites == null)
			return 0;
		int count = 0;
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null)
				count++;
		}
		return count;
	}

	/**
	 * With empty true the arrays are the shared zero-length ones, so draw and findTile work before
	 * load; with false they stay null until load.
	 */
	public LevelData(boolean empty, Frame2 provider) {
		if (empty) {
			tiles = EMPTY_TILES;
			sprites = EMPTY_SPRITES;
			commands = EMPTY_COMMANDS;
		}
		this.provider = provider;
	}

	/**
	 * The read order is fixed by the stream format: origin, tile count and tiles, then a signed
	 * short command count and the commands. Each branch must consume exactly its own bytes, or
	 * every later command is misread.
	 */
	public void load(ByteStream in, boolean hd, boolean transpose) throws EOFException {
		if (hd) {
			originX = in.readUnsignedByte();
			originY = in.readUnsignedByte();
		} else {
			originX = in.readShort();
			originY = in.readShort();
		}
		int tileCount = in.readUnsignedByte();
		if (tileCount == 0) {
			tiles = EMPTY_TILES;
		} else {
			tiles = new Frame[tileCount];
			for (int i = 0; i < tileCount; i++) {
				int id = in.readUnsignedByte();
				short x;
				short y;
				int w;
				int h;
				if (hd) {
					// In hd mode, positions are signed bytes while sizes are unsigned bytes
					// reaching 255.
					x = in.readByte();
					y = in.readByte();
					w = in.readUnsignedByte();
					h = in.readUnsignedByte();
				} else {
					x = in.readShort();
					y = in.readShort();
					w = in.readShort();
					h = in.readShort();
				}
				tiles[i] = new Frame(x, y, w, h, id);
			}
		}
		short cmdCount = in.readShort();
		if (cmdCount == 0) {
			commands = EMPTY_COMMANDS;
		} else {
			commands = new int[cmdCount][];
		}
		for (int i = 0; i < cmdCount; i++) {
			int[] cmd = null;
			int type = in.readUnsignedByte();
			// SPRITE
			if (type == 1) {
				cmd = new int[5];
				int x;
				int y;
				if (hd) {
					x = in.readByte();
					y = in.readByte();
				} else {
					x = in.readShort();
					y = in.readShort();
				}
				cmd[1] = x;
				cmd[2] = y;
				// flags packs two values: the low nibble is passed as is and the high nibble plus
				// one is passed next, so 0x21 gives 1 and 3. The results return through the shared
				// scratch array, as an image id in element 0 and the orientation bits that draw
				// reads in element 1.
				int flags = in.readUnsignedByte();
				int payload = in.readInt();
				int resolution = in.readUnsignedByte();
				FrameUtil.resolveImage(payload, resolution, flags & 0xf, (flags >> 4) + 1, transpose, scratch);
				cmd[3] = scratch[0];
				cmd[4] = scratch[1];
			} else if (type == 9) {
				cmd = new int[5];
				int x;
				int y;
				if (hd) {
					x = in.readByte();
					y = in.readByte();
				} else {
					x = in.readShort();
					y = in.readShort();
				}
				cmd[1] = x;
				cmd[2] = y;
				// skipped byte
				in.readUnsignedByte();
				int animRef = in.readInt();
				cmd[4] = FrameUtil.resolveAnimation(animRef, transpose);
			} else if (type == 7) {
				cmd = new int[5];
				int x;
				int y;
				int w;
				int h;
				if (hd) {
					x = in.readByte();
					y = in.readByte();
					w = in.readUnsignedByte();
					h = in.readUnsignedByte();
				} else {
					x = in.readShort();
					y = in.readShort();
					w = in.readShort();
					h = in.readShort();
				}
				cmd[1] = x;
				cmd[2] = y;
				cmd[3] = w;
				cmd[4] = h;
			}
			// PARTICLE SYSTEM
			else if (type == 10) {
				short frameCount = in.readShort();
				// The array holds the type, the emitter slot and the frame count, followed by one
				// resolved animation id per frame.
				cmd = new int[3 + frameCount];
				cmd[2] = frameCount;
				FrameAnimator[] frames = new FrameAnimator[frameCount];
				for (int f = 0; f < frameCount; f++) {
					int ref = in.readInt();
					int mapped = FrameUtil.resolveAnimation(ref, transpose);
					cmd[3 + f] = mapped;
					frames[f] = FrameUtil.getAnimator(mapped);
				}
				ParticleEmitter emitter;
				if (hd) {
					byte x = in.readByte();
					byte y = in.readByte();
					int w = in.readUnsignedByte();
					int h = in.readUnsignedByte();
					emitter = new ParticleEmitter(x, y, w, h);
				} else {
					short x = in.readShort();
					short y = in.readShort();
					short w = in.readShort();
					short h = in.readShort();
					emitter = new ParticleEmitter(x, y, w, h);
				}
				emitter.setFrames(frames);
				emitter.setRandomFrame(in.readByte() == 1);
				emitter.setFirstFree(in.readByte() == 1);
				emitter.setRandomAlpha(in.readByte() == 1);
				emitter.setDone(in.readByte() == 1);
				emitter.setRotateWithFrame(in.readByte() == 1);
				// These reads follow the stream format's field order, so moving any call shifts
				// every later field.
				emitter.setEmitRate(in.readShort());
				emitter.setCapacity(in.readShort());
				emitter.setGravityX(in.readShort());
				emitter.setGravityY(in.readShort());
				emitter.setMinScale(in.readShort());
				emitter.setMaxScale(in.readShort());
				emitter.setMinAlpha(in.readShort());
				emitter.setMaxAlpha(in.readShort());
				emitter.setColorStep(in.readShort());
				emitter.setMinSpeed(in.readShort());
				emitter.setMaxSpeed(in.readShort());
				emitter.setDriftX(in.readShort());
				emitter.setDriftY(in.readShort());
				emitter.setMinAngle(in.readInt());
				emitter.setMaxAngle(in.readInt());
				emitter.setDelay(in.readInt());
				emitter.setInterval(in.readInt());
				if (sprites == null) {
					// Sized to the commands not yet read, which is enough for every emitter left
					// in this list.
					sprites = new ParticleEmitter[cmdCount - i];
				}
				for (int s = 0; s < sprites.length; s++) {
					if (sprites[s] == null) {
						sprites[s] = emitter;
						cmd[1] = s;
						break;
					}
				}
			} else {
				int imgId = in.readInt();
				boolean batch = false;
				int entrySize = 2;
				// Types 8 and 6 carry a counted list, with two values per entry for type 6 and six
				// for type 8, so a type-8 count of 3 gives an array of 3 + 18 = 21. Other shape
				// types hold one rectangle in elements 2 to 5.
				if (type == 8 || type == 6) {
					if (type == 8) {
						entrySize = 6;
					}
					batch = true;
				}
				int x;
				int y;
				int w;
				int h;
				if (batch) {
					int count = in.readUnsignedByte();
					cmd = new int[3 + count * entrySize];
					cmd[2] = count;
					if (hd) {
						int total = count * entrySize;
						for (int n = 0; n < total; n++) {
							cmd[3 + n] = in.readByte();
						}
					} else {
						int start = 3;
						int total = count * entrySize;
						for (int n = 0; n < total; n++) {
							cmd[start + n] = in.readShort();
						}
					}
				} else {
					cmd = new int[6];
					int start = 2;
					int total = 4;
					if (hd) {
						x = in.readByte();
						y = in.readByte();
						w = in.readUnsignedByte();
						h = in.readUnsignedByte();
						cmd[2] = x;
						cmd[3] = y;
						cmd[4] = w;
						cmd[5] = h;
					} else {
						for (int n = 0; n < total; n++) {
							cmd[start + n] = in.readShort();
						}
					}
				}
				// Element 1 is the value draw passes to setColor for shapes.
				cmd[1] = imgId;
			}
			cmd[0] = type;
			commands[i] = cmd;
		}
	}

	/**
	 * Bitmaps and shapes draw through a canvas translation to (x, y) that is restored at the end,
	 * while frame and clip commands add x and y to their own coordinates. dt drives the animated
	 * frames and the emitters.
	 */
	public void draw(int x, int y, int dt) {
		boolean clip = false;
		int oldClipX = 0;
		int oldClipY = 0;
		int oldClipW = 0;
		int oldClipH = 0;
		Bitmap frame;
		Canvas2D g = Screen.getCanvas();
		int oldx = g.getTranslateX();
		int oldy = g.getTranslateY();
		g.setTranslation(x, y);
		for (int i = 0, len = commands.length; i < len; i++) {
			int[] cmd = commands[i];
			int type = cmd[0];
			// BITMAP
			if (type == 1) {
				int cx = cmd[1];
				int cy = cmd[2];
				frame = FrameUtil.getShared(cmd[3]);
				int orient = cmd[4];
				int transformation = 0;
				// Orientation bit 1 sets transform 1 and bit 2 adds 2, so an orientation of 3 sets
				// both.
				if ((orient & 1) != 0)
					transformation = 1;
				if ((orient & 2) != 0)
					transformation |= 2;
				g.drawImage(frame, cx, cy, transformation, 0x14);
			}
			// FRAME
			else if (type == 9) {
				int cx = cmd[1] + x;
				int cy = cmd[2] + y;
				FrameAnimator fx = FrameUtil.getAnimator(cmd[4]);
				Frame2 f = fx.getFrame();
				// Off-screen culling
				if (cx - f.getPivotX() + f.getWidth() > g.getClipX()
						&& cy - f.getPivotY() + f.getHeight() > g.getClipY()
						&& cx - f.getPivotX() < g.getClipX() + g.getClipWidth()
						&& cy - f.getPivotY() < g.getClipY() + g.getClipHeight()) {
					// seek is called only for frames inside the clip, so animations culled as
					// off-screen are not moved on.
					fx.seek(dt);
					fx.drawAt(cx, cy);
				}
			}
			// CLIP
			else if (type == 7) {
				// The first clip command saves the canvas clip, and each later one restores that
				// clip before intersecting, so clips replace rather than nest; the saved clip is
				// restored after the loop.
				if (!clip) {
					clip = true;
					oldClipX = g.getClipX();
					oldClipY = g.getClipY();
					oldClipW = g.getClipWidth();
					oldClipH = g.getClipHeight();
				} else {
					g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
				}
				g.clipRect(cmd[1] + x, cmd[2] + y, cmd[3], cmd[4]);
			}
			// PARTICLE SYSTEM
			else if (type == 10) {
				int id = cmd[1];
				ParticleEmitter emitter = sprites[id];
				// The isDone flag decides whether the level offset is applied in update or through
				// moveOrigin.
				if (emitter.isDone()) {
					emitter.update(dt, x, y);
					emitter.moveOrigin(0, 0);
				} else {
					emitter.update(dt, 0, 0);
					emitter.moveOrigin(x, y);
				}
			}
			// SHAPES
			else {
				g.setColor(cmd[1]);
				if (type == 3) {
					g.fillRect(cmd[2], cmd[3], cmd[4], cmd[5]);
				} else if (type == 2) {
					g.drawRect(cmd[2], cmd[3], cmd[4], cmd[5]);
				} else if (type == 6) {
					g.fillPolygon(cmd, 3, cmd[2]);
				} else {
					g.fillTriangles(cmd, 3, cmd[2]);
				}
			}
		}
		if (clip) {
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		}
		g.setTranslation(oldx, oldy);
	}

	public Frame[] getTiles() {
		return tiles;
	}

	public Frame findTile(int id) {
		// Searches from the end, so with duplicate ids the last tile wins, and it returns null
		// when no tile matches.
		for (int n = tiles.length; --n >= 0;) {
			if (tiles[n].getId() == id)
				return tiles[n];
		}
		return null;
	}

	public int[][] getCommands() {
		return commands;
	}

	public Bitmap getBounds() {
		// The bitmap is cached until clearBounds, and copyWith hands the cached one to its copy.
		if (bounds == null) {
			bounds = computeBounds();
		}
		return bounds;
	}

	public boolean hasSpecialCommand() {
		int[][] cmds = getCommands();
		for (int i = cmds.length; --i >= 0;) {
			if (cmds[i][0] == 9)
				return true;
		}
		return false;
	}

	public void clearBounds() {
		if (bounds != null)
			bounds = null;
	}

	private Bitmap computeBounds() {
		int w = provider.getWidth();
		int h = provider.getHeight();
		return new Bitmap(w, h);
	}

	/**
	 * Counts every type-1 command but stores only as many shared images as out can hold, and a
	 * null out gives just the count. For example, five bitmaps with an out of length 3 fill three
	 * slots and return 5.
	 */
	public int collectSpots(Bitmap[] out) {
		int count = 0;
		int capacity = 0;
		if (out != null)
			capacity = out.length;
		for (int i = 0, len = commands.length; i < len; i++) {
			int[] cmd = commands[i];
			if (cmd[0] == 1) {
				if (count < capacity) {
					out[count] = FrameUtil.getShared(cmd[3]);
				}
				count++;
			}
		}
		return count;
	}
}
