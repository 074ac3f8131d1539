/*
 * read pulls the whole stream into memory, resets all state and calls parse, which walks the GIF
 * block structure and stores each image as a Frame with its rectangle, colour table and
 * LZW-decoded pixel indices. Playback is driven from outside: advance moves currentFrameIndex,
 * getDelay says how long to show a frame, and getNextFrame composes frames in order onto a shared
 * ARGB canvas, since a GIF frame may cover only part of the image. The canvas and the last Bitmap
 * are kept, so moving forward draws only the new frames and asking twice for one frame returns the
 * same Bitmap.
 */
package com.yahoo.mobile.client.share.animatedview;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (all frames, with their delays, transparency and disposal) and renders its frames
 * one after another. With ComposeMode.LUMINANCE a frame is drawn in the foreground colour, each
 * pixel as opaque as its decoded colour is bright.
 */
public class GifDecoder {

    public enum ComposeMode {
        NORMAL, LUMINANCE
    }

    /**
     * GIF LZW codes are at most 12 bits wide, so the dictionary has at most 4096 entries.
     */
    private static final int MAX_LZW_CODES = 4096;
    /**
     * Used when a frame gives no delay or a delay of 0.
     */
    private static final int DEFAULT_DELAY_MS = 100;

    /**
     * The logical screen size from the header, which is also the size of the canvas and of every
     * rendered Bitmap; both are 0 when nothing was decoded.
     */
    public int width;
    public int height;

    private ComposeMode composeMode = ComposeMode.NORMAL;
    private int foregroundColor = Color.BLACK;
    private final List<Frame> frames = new ArrayList<>();
    /**
     * Stays -1 until advance is first called, so getNextFrame returns null before that.
     */
    private int currentFrameIndex = -1;

    /**
     * Holds the frames composed up to renderedFrameIndex; renderedBitmap is the Bitmap made from
     * it for that frame.
     */
    private int[] canvas;
    private int renderedFrameIndex = -1;
    private Bitmap renderedBitmap;

    /**
     * x, y, w and h place the frame's rectangle on the logical screen; indices holds w*h colour
     * indices row by row; transparentIndex is -1 when no colour is transparent.
     */
    private static final class Frame {
        int x;
        int y;
        int w;
        int h;
        int[] colors;
        byte[] indices;
        int transparentIndex = -1;
        int disposal;
        int delayMs;
    }

    public void setCompose(ComposeMode mode) {
        composeMode = mode;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    /**
     * Reads the whole GIF; on malformed data the frames read so far are kept. contentLength is a
     * size hint, -1 when unknown.
     */
    public void read(InputStream in, int contentLength) {
        // Everything is reset first so a failed or partial read never mixes in frames or a canvas
        // from an earlier GIF.
        frames.clear();
        currentFrameIndex = -1;
        canvas = null;
        renderedFrameIndex = -1;
        renderedBitmap = null;
        width = 0;
        height = 0;
        try {
            // The length hint only sizes the first buffer; the loop reads to the end of the stream
            // either way.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 16384);
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            // parse throws on a bad header or a read past the end of the data; frames added before
            // the throw are kept.
            parse(buffer.toByteArray());
        } catch (IOException | RuntimeException e) {
            // keeps what was decoded
        }
        // With no frame the header size is dropped, so callers see 0x0 for a GIF that could not be
        // decoded.
        if (frames.isEmpty()) {
            width = 0;
            height = 0;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    /**
     * Moves to the next frame, back to the first after the last.
     */
    public void advance() {
        if (!frames.isEmpty()) {
            // With 3 frames the index goes -1, 0, 1, 2, 0.
            currentFrameIndex = (currentFrameIndex + 1) % frames.size();
        }
    }

    public int getDelay(int index) {
        // An index out of range gives -1; delays are in milliseconds.
        return index >= 0 && index < frames.size() ? frames.get(index).delayMs : -1;
    }

    /**
     * The current frame drawn over the frames before it, or null when there is none.
     */
    public synchronized Bitmap getNextFrame() {
        if (frames.isEmpty() || currentFrameIndex < 0) {
            return null;
        }
        if (currentFrameIndex != renderedFrameIndex) {
            // Going back, as when looping from the last frame to 0, starts a fresh transparent
            // canvas and replays from frame 0, because drawn frames cannot be undone.
            if (canvas == null || currentFrameIndex < renderedFrameIndex) {
                canvas = new int[width * height];
                renderedFrameIndex = -1;
            }
            for (int index = renderedFrameIndex + 1; index <= currentFrameIndex; index++) {
                // A frame's disposal applies just before the following frame is drawn.
                if (index > 0) {
                    dispose(frames.get(index - 1));
                }
                draw(frames.get(index));
            }
            renderedFrameIndex = currentFrameIndex;
            // Each rendered frame gets a new Bitmap built from a copy of the canvas, so Bitmaps
            // returned earlier are not changed by later drawing.
            renderedBitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        }
        return renderedBitmap;
    }

    private void dispose(Frame frame) {
        // Only disposal method 2, restore to background, changes the canvas: the frame's area,
        // clipped to the screen, becomes transparent; with other values its pixels stay under the
        // next frame.
        if (frame.disposal == 2) {
            for (int row = frame.y; row < Math.min(frame.y + frame.h, height); row++) {
                for (int col = frame.x; col < Math.min(frame.x + frame.w, width); col++) {
                    canvas[row * width + col] = Color.TRANSPARENT;
                }
            }
        }
    }

    private void draw(Frame frame) {
        for (int row = 0; row < frame.h; row++) {
            int y = frame.y + row;
            // Parts of a frame beyond the logical screen are clipped.
            if (y >= height) {
                break;
            }
            for (int col = 0; col < frame.w; col++) {
                int x = frame.x + col;
                int index = frame.indices[row * frame.w + col] & 0xff;
                // Transparent pixels and indices past the colour table are not drawn, so what is
                // underneath shows through.
                if (x >= width || index == frame.transparentIndex || index >= frame.colors.length) {
                    continue;
                }
                canvas[y * width + x] = compose(frame.colors[index]);
            }
        }
    }

    private int compose(int color) {
        if (composeMode != ComposeMode.LUMINANCE) {
            return color;
        }
        // Brightness 0 to 255 with per-mille weights 299, 587 and 114 for red, green and blue;
        // pure white gives 255, pure red 76.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        // The foreground's alpha is scaled by brightness and its RGB kept: with opaque black as
        // foreground, a white pixel becomes opaque black and a black one fully transparent.
        return (luminance * Color.alpha(foregroundColor) / 255) << 24 | (foregroundColor & 0x00ffffff);
    }

    private void parse(byte[] data) {
        // A one-element array so the helpers can advance a shared read position.
        int[] pos = {0};
        String signature = new String(data, 0, 6);
        // Only "GIF" is checked, not the version after it.
        if (!signature.startsWith("GIF")) {
            throw new IllegalArgumentException("Not a GIF");
        }
        pos[0] = 6;
        width = u16(data, pos);
        height = u16(data, pos);
        // Bit 7 of the screen flags says a global colour table follows; the low 3 bits n give its
        // size as 2 << n entries, so n = 7 gives 256.
        int packed = data[pos[0]++] & 0xff;
        pos[0] += 2; // background colour index, aspect ratio
        int[] globalColors = (packed & 0x80) != 0 ? colorTable(data, pos, 2 << (packed & 7)) : null;
        // A graphic control extension describes the next image, so its values go into a pending
        // Frame that the next image descriptor takes over.
        Frame pending = new Frame();
        while (pos[0] < data.length) {
            int block = data[pos[0]++] & 0xff;
            // Per the GIF format, 0x3b is the trailer, 0x21 starts an extension and 0x2c an image
            // descriptor; any other byte ends parsing with the frames so far.
            if (block == 0x3b) {
                break;
            } else if (block == 0x21) {
                int label = data[pos[0]++] & 0xff;
                if (label == 0xf9) {
                    pos[0]++; // block size
                    int flags = data[pos[0]++] & 0xff;
                    // The delay is stored in hundredths of a second; 5 becomes 50 ms.
                    int delay = u16(data, pos) * 10;
                    int transparent = data[pos[0]++] & 0xff;
                    pos[0]++; // terminator
                    // Bits 2 to 4 of the flags hold the disposal method; bit 0 says whether the
                    // transparent index applies.
                    pending.disposal = (flags >> 2) & 7;
                    pending.transparentIndex = (flags & 1) != 0 ? transparent : -1;
                    pending.delayMs = delay > 0 ? delay : DEFAULT_DELAY_MS;
                } else {
                    // Other extensions, such as comments or application blocks, are skipped
                    // sub-block by sub-block.
                    skipSubBlocks(data, pos);
                }
            } else if (block == 0x2c) {
                Frame frame = pending;
                frame.x = u16(data, pos);
                frame.y = u16(data, pos);
                frame.w = u16(data, pos);
                frame.h = u16(data, pos);
                int imagePacked = data[pos[0]++] & 0xff;
                // A local colour table, flagged by bit 7 of the image flags, replaces the global
                // one for this frame only.
                frame.colors = (imagePacked & 0x80) != 0 ? colorTable(data, pos, 2 << (imagePacked & 7)) : globalColors;
                if (frame.colors == null) {
                    throw new IllegalArgumentException("No colour table");
                }
                // A frame with no control extension still has delay 0 here and gets the default.
                if (frame.delayMs == 0) {
                    frame.delayMs = DEFAULT_DELAY_MS;
                }
                int minCodeSize = data[pos[0]++] & 0xff;
                // The LZW stream is all sub-blocks joined; the output is sized to exactly w*h
                // indices.
                byte[] pixels = lzw(subBlocks(data, pos), minCodeSize, frame.w * frame.h);
                // Bit 6 flags interlaced row order, which is turned into top-to-bottom order.
                frame.indices = (imagePacked & 0x40) != 0 ? deinterlace(pixels, frame.w, frame.h) : pixels;
                frames.add(frame);
                // A fresh pending frame, so one image's control values do not carry over to the
                // next image.
                pending = new Frame();
            } else {
                break;
            }
        }
    }

    private static int u16(byte[] data, int[] pos) {
        // GIF integers are little-endian: low byte first.
        int value = (data[pos[0]] & 0xff) | (data[pos[0] + 1] & 0xff) << 8;
        pos[0] += 2;
        return value;
    }

    private static int[] colorTable(byte[] data, int[] pos, int size) {
        int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            // Each entry is three bytes, red, green, blue, stored as an opaque colour.
            colors[i] = Color.rgb(data[pos[0]] & 0xff, data[pos[0] + 1] & 0xff, data[pos[0] + 2] & 0xff);
            pos[0] += 3;
        }
        return colors;
    }

    private static void skipSubBlocks(byte[] data, int[] pos) {
        int size;
        // Sub-blocks are length-prefixed, and a zero length ends the chain.
        while ((size = data[pos[0]++] & 0xff) != 0) {
            pos[0] += size;
        }
    }

    private static byte[] subBlocks(byte[] data, int[] pos) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = data[pos[0]++] & 0xff) != 0) {
            out.write(data, pos[0], size);
            pos[0] += size;
        }
        return out.toByteArray();
    }

    /**
     * Variable-length-code LZW decoding of one image's pixel indices.
     */
    private static byte[] lzw(byte[] data, int minCodeSize, int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        // Codes below clear are literal indices, clear resets the dictionary, end stops decoding
        // and new entries start at clear+2; minCodeSize 2 gives clear 4, end 5, first new code 6
        // and 3-bit codes.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        // An entry is its prefix code plus one suffix byte; stack collects an entry's bytes in
        // reverse while it is unwound.
        short[] prefix = new short[MAX_LZW_CODES];
        byte[] suffix = new byte[MAX_LZW_CODES];
        byte[] stack = new byte[MAX_LZW_CODES + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int codeSize = minCodeSize + 1;
        int available = clear + 2;
        int oldCode = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int out = 0;
        for (int i = 0; i < data.length && out < pixelCount; ) {
            if (bits < codeSize) {
                // Codes are packed least significant bit first, so each new byte goes above the
                // bits already held.
                datum |= (data[i++] & 0xff) << bits;
                bits += 8;
                continue;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear is output as a literal and adds no entry.
            if (oldCode == -1) {
                pixels[out++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            // A code not yet in the dictionary stands for the previous string plus that string's
            // first byte, so the byte is pushed and the previous code unwound.
            if (code >= available) {
                stack[top++] = (byte) first;
                code = oldCode;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // New entry: previous string plus this string's first byte; once the table is full, no
            // entries are added until a clear.
            if (available < MAX_LZW_CODES) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The width grows one bit when the next code no longer fits, up to 12; with 3-bit
                // codes it becomes 4 once available reaches 8.
                if ((available & ((1 << codeSize) - 1)) == 0 && available < MAX_LZW_CODES) {
                    codeSize++;
                }
            }
            oldCode = inCode;
            // Popping the stack writes the string in forward order; output stops at pixelCount so
            // extra data cannot overrun.
            while (top > 0 && out < pixelCount) {
                pixels[out++] = stack[--top];
            }
        }
        // If the data runs out early, the remaining indices stay 0.
        return pixels;
    }

    private static byte[] deinterlace(byte[] pixels, int w, int h) {
        byte[] rows = new byte[pixels.length];
        // The passes hold rows 0, 8, 16…, then 4, 12…, then 2, 6, 10…, then 1, 3, 5…; for h = 5
        // the stored rows land at 0, 4, 2, 1, 3.
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        int source = 0;
        for (int pass = 0; pass < 4; pass++) {
            for (int row = starts[pass]; row < h; row += steps[pass]) {
                System.arraycopy(pixels, source * w, rows, row * w, w);
                source++;
            }
        }
        return rows;
    }
}
