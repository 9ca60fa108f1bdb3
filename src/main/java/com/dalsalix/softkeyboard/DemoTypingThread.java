/*
 * Replays a demo text file as if it were typed. run reads inputdemo.txt, picks a charset from its
 * leading bytes or from the device locale, and splits each line after the first into segments
 * through the shared UserDictManager. Each converted segment is posted key by key to the input
 * state's handler, with a delay set by the demo speed. Text the manager holds in currentSegment is
 * committed directly through onText. Setting the keyboard's lastCount to 0 stops playback at the
 * next key.
 */
package com.dalsalix.softkeyboard;

import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DemoTypingThread extends Thread {
    private SoftKeyboard keyboard;
    UserDictManager fileHelper;

    public DemoTypingThread(SoftKeyboard kb) {
        this.keyboard = kb;
        this.fileHelper = new UserDictManager(this.keyboard, "", this.keyboard.getApplicationContext());
        // lastCount is the stop flag checked after every posted key; setting it to 1 here lets a
        // new thread run until it reads 0.
        this.keyboard.lastCount = 1;
    }

    @Override
    public final void run() {
        // resolveFile shows a toast when the file is missing, and a toast needs a Looper.
        Looper.prepare();
        // A null path skips playback entirely and the thread simply ends.
        String inputPath = this.fileHelper.resolveFile("inputdemo.txt");
        if (inputPath != null) {
            StringBuilder lineBuffer = new StringBuilder();
            FileReader fr = null;
            FileInputStream fis = null;
            try {
                fr = new FileReader(inputPath);
                BufferedReader reader = new BufferedReader(fr);
                File file = new File(inputPath);
                fis = new FileInputStream(file);
                BufferedInputStream in = new BufferedInputStream(fis);
                // Marking before the 3-byte peek lets reset rewind, so the chosen reader starts
                // again from the first byte.
                in.mark(4);
                // Peek at the byte order mark to pick the charset
                byte[] first4 = new byte[3];
                in.read(first4);
                in.reset();
                // Checks run in order: EF BB BF selects UTF-8, FF FE the "unicode" charset, FE FF
                // big-endian UTF-16 and FF FF little-endian UTF-16. Without a match, a locale
                // whose country is CN selects GBK and every other locale BIG5. The
                // FileReader-based reader is replaced in every branch.
                if (first4[0] == (byte) -17 && first4[1] == (byte) -69 && first4[2] == (byte) -65) {
                    reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                } else if (first4[0] == (byte) -1 && first4[1] == (byte) -2) {
                    reader = new BufferedReader(new InputStreamReader(in, "unicode"));
                } else if (first4[0] == (byte) -2 && first4[1] == (byte) -1) {
                    reader = new BufferedReader(new InputStreamReader(in, "utf-16be"));
                } else if (first4[0] == (byte) -1 && first4[1] == (byte) -1) {
                    reader = new BufferedReader(new InputStreamReader(in, "utf-16le"));
                } else if (this.keyboard.getResources().getConfiguration().locale.getCountry().equals("CN")) {
                    reader = new BufferedReader(new InputStreamReader(in, "GBK"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(in, "BIG5"));
                }
                long lineNo = 0;
                while (reader.ready()) {
                    String currentLine = reader.readLine();
                    lineNo++;
                    // The first line of the demo file is skipped
                    if (lineNo != ((long) 1)) {
                        if (currentLine != null) {
                            lineBuffer.setLength(0);
                            lineBuffer.append(currentLine);
                            // segmentStart is static, so it is reset before each new line is
                            // handed to nextSegment.
                            UserDictManager.segmentStart = 0;
                            String segment = this.fileHelper.nextSegment(lineBuffer);
                            while (true) {
                                // The loop continues while either the returned segment or the
                                // helper's currentSegment is non-empty.
                                if (segment.length() <= 0 && this.fileHelper.currentSegment.isEmpty()) {
                                    break;
                                }
                                if (segment.length() > 0) {
                                    // In input mode 2 or above with a scheme key other than "0",
                                    // the converted sequence passes through a second conversion.
                                    String pinyin = this.keyboard.inputState2.codeConverter.lastDigitOf(segment);
                                    if (this.keyboard.inputState2.inputMode() >= 2 && !this.keyboard.inputState2.schemeKey.equals("0")) {
                                        pinyin = this.keyboard.inputState2.contextState.lastDigitOf(pinyin);
                                    }
                                    this.keyboard.inputState2.clearComposition();
                                    for (int i = 0; i < pinyin.length(); i++) {
                                        Character base = Character.valueOf(pinyin.charAt(i));
                                        try {
                                            // The per-key delay is 1000 divided by the demo speed,
                                            // in milliseconds; a speed of 4 gives 250 ms, and
                                            // integer division makes speeds above 1000 give 0 ms.
                                            Thread.sleep(1000 / this.keyboard.inputState2.conversionSetDenmoInputSpeed);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Each key goes to the handler as message code 9, with the
                                        // character as obj.
                                        Message msg = new Message();
                                        msg.obj = base;
                                        msg.what = 9;
                                        this.keyboard.inputState2.handler.sendMessageDelayed(msg, 0);
                                        // Because this check follows each posted key, a stop
                                        // request takes effect within one key.
                                        if (this.keyboard.lastCount == 0) {
                                            reader.close();
                                            fr.close();
                                            return;
                                        }
                                    }
                                    try {
                                        Thread.sleep(1000 / this.keyboard.inputState2.conversionSetDenmoInputSpeed);
                                    } catch (InterruptedException e2) {
                                        e2.printStackTrace();
                                    }
                                    if (!this.keyboard.inputState2.lastSegment.equals(segment)) {
                                        this.keyboard.inputState2.lastSegment = segment;
                                        this.keyboard.inputState2.lastCommit = this.keyboard.inputState2.lastSegment;
                                    }
                                    // Message code 8 with an empty string closes each converted
                                    // segment.
                                    Message msg2 = new Message();
                                    msg2.obj = "";
                                    msg2.what = 8;
                                    this.keyboard.inputState2.handler.sendMessageDelayed(msg2, 0);
                                }
                                // Text in currentSegment is not typed key by key: after an 80 ms
                                // pause the composition is cleared and the text goes straight to
                                // onText.
                                if (!this.fileHelper.currentSegment.isEmpty()) {
                                    try {
                                        Thread.sleep(80);
                                    } catch (InterruptedException e3) {
                                        e3.printStackTrace();
                                    }
                                    this.keyboard.inputState2.clearComposition();
                                    this.keyboard.onText(this.fileHelper.currentSegment);
                                }
                                segment = this.fileHelper.nextSegment(lineBuffer);
                            }
                        }
                        // Message code 10 is posted once per line after the first, even when
                        // readLine returned null.
                        Message msg3 = new Message();
                        msg3.obj = "";
                        msg3.what = 10;
                        this.keyboard.inputState2.handler.sendMessageDelayed(msg3, 0);
                    }
                }
                reader.close();
                fr.close();
                return;
            } catch (IOException e22) {
                e22.printStackTrace();
            } finally {
                // Both underlying streams are closed quietly whether the loop finished or an
                // IOException was caught.
                DictInstaller.closeQuietly(fr);
                DictInstaller.closeQuietly(fis);
            }
        }
    }
}
