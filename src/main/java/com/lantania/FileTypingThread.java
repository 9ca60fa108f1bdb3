/*
 * Reads a text file found by FileLocator and types it into the editor one character at a time,
 * with a pause before each one. Each line after the first is split by fileLocator.nextSegment.
 * Each segment is converted by the keyboard's converters, and its characters are posted one by one
 * to keyboard.settings.uiHandler. fileLocator.pendingText, when not empty, is sent at once with
 * keyboard.sendText instead. Another thread can set keyboard.voiceState to 0 to stop typing after
 * the current character.
 */
package com.lantania;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileTypingThread extends Thread {
    private SoftKeyboard keyboard;
    FileLocator fileLocator;

    public FileTypingThread(SoftKeyboard keyboard) {
        this.keyboard =keyboard;
        fileLocator = new FileLocator(this.keyboard,"",this.keyboard.getApplicationContext());
        // voiceState 1 marks typing as running; run polls it after each posted character and stops
        // as soon as it reads 0.
        this.keyboard.voiceState = 1;
    }

    @Override
    public final void run() {
        long lineCounter = 0L;
        // If locate returns null, run ends without opening anything.
        String filePath = fileLocator.locate("inputdemo.txt");
        if (filePath != null) {
            StringBuilder inputBuffer = new StringBuilder();
            FileReader fis = null;
            BufferedInputStream bin = null;
            try {

                fis = new FileReader(filePath);
                new BufferedReader(fis);
                File myFile = new File(filePath);
                FileInputStream fin =  new FileInputStream(myFile);
                bin =
                        new BufferedInputStream(fin);
                // mark and reset rewind to the first byte, so the chosen decoder still reads the
                // whole stream, including any byte-order mark. mark(4) covers the three bytes
                // read.
                bin.mark(4);
                // If the file holds fewer than three bytes, the unread entries stay 0 and the
                // locale-based fallback below is used.
                byte[] first3bytes = new byte[3];
                bin.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。
                bin.reset();
                BufferedReader br;

                // The encoding comes from the leading bytes: EF BB BF selects UTF-8, and FF FE or
                // FE FF select UTF-16 decoders.
                if (first3bytes[0] == (byte)0xEF && first3bytes[1] == (byte)0xBB
                        && first3bytes[2] == (byte)0xBF) {
                    br = new BufferedReader(new InputStreamReader(bin,"utf-8"));
                } else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFE) {
                    br = new BufferedReader(new InputStreamReader(bin,"unicode"));
                } else if (first3bytes[0] == (byte)0xFE && first3bytes[1] == (byte)0xFF) {
                    br = new BufferedReader(new InputStreamReader(bin,"utf-16be"));
                } else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFF) {
                    br = new BufferedReader(new InputStreamReader(bin,"utf-16le"));
                } else {
                    // With no recognized mark, a device locale whose country is CN reads the file
                    // as GBK, and every other locale reads it as BIG5.
                    String countryCode = keyboard.getResources().getConfiguration().locale.getCountry();
                    if(countryCode.equals("CN")) {
                        br = new BufferedReader(new InputStreamReader(bin,"GBK"));
                    }else {
                        br = new BufferedReader(new InputStreamReader(bin,"BIG5"));
                    }
                }

                // Reading continues while the reader reports input ready. The counter check skips
                // the first line read, so a byte-order mark left in the stream by reset is never
                // typed.
                while (br.ready()) {
                    String line;
                    line = br.readLine();
                    ++lineCounter;
                    if (lineCounter != 1) {
                        if (line != null) {
                            // FileLocator.segmentIndex is static, so it is set back to 0 before
                            // each line's first nextSegment call.
                            inputBuffer.setLength(0);
                            inputBuffer.append(line);
                            FileLocator.segmentIndex = 0;
                            String inputSegment = fileLocator.nextSegment(inputBuffer);
                            // The loop keeps going while either the segment or pendingText is
                            // non-empty, and ends only when both are empty.
                            while (inputSegment.length() > 0 || ! fileLocator.pendingText.isEmpty()) {
                                if (inputSegment.length() > 0) {
                                    // Example: with candidate mode 2 and cloudSwitch "1", the
                                    // segment goes through primaryConverter and then
                                    // secondaryConverter. With mode 1, or with cloudSwitch "0",
                                    // only primaryConverter applies.
                                    String converted = keyboard.settings.primaryConverter.convert(inputSegment);
                                    int mode = keyboard.settings.getCandidateMode();
                                    String cloudSetting = keyboard.settings.cloudSwitch;
                                    if (mode >= 2 && ! cloudSetting.equals("0")) {
                                        converted = keyboard.settings.secondaryConverter.convert(converted);
                                    }
                                    keyboard.settings.clearAll();
                                    for(int i = 0; i<converted.length();i++) {
                                        char c= converted.charAt(i);
                                        try {
                                            // The pause is 1000 / speedDelay ms by integer
                                            // division, so speedDelay 5 gives 200 ms per
                                            // character. speedDelay must not be 0, since the
                                            // division would then throw ArithmeticException.
                                            int delay = 1000 / keyboard.settings.speedDelay;
                                            Thread.sleep(delay);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Message code 9 carries one character, boxed as a
                                        // Character, for uiHandler. A delay of 0 queues it at
                                        // once.
                                        Message message = new Message();
                                        message.obj = c;
                                        message.what = 9;
                                        keyboard.settings.uiHandler.sendMessageDelayed(message, 0);
                                        // Because this is checked after each posted character, a
                                        // stop request takes effect within one character. The
                                        // readers are closed here and again in finally.
                                        if(keyboard.voiceState ==0){
                                            br.close();
                                            fis.close();
                                            return;
                                        }
                                    }
                                    // After the whole segment, one more pause of the same length
                                    // passes before code 8 is posted.
                                    int delay = 1000 /keyboard.settings.speedDelay;
                                    try {
                                        Thread.sleep(delay);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if( ! keyboard.settings.lastInput.equals(inputSegment)) {
                                        keyboard.settings.lastInput = inputSegment;
                                        keyboard.settings.displayInput = keyboard.settings.lastInput;
                                    }
                                    Message message = new Message();
                                    message.obj ="";
                                    message.what = 8;
                                    keyboard.settings.uiHandler.sendMessageDelayed(message, 0);
                                }
                                // Pending text waits a fixed 80 ms and is sent in one call, not
                                // character by character.
                                if (! fileLocator.pendingText.isEmpty()) {
                                    try {
                                        Thread.sleep(80);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    keyboard.settings.clearAll();
                                    keyboard.sendText(fileLocator.pendingText);
                                }
                                // If this returns an empty segment while pendingText is also
                                // empty, the current line is finished.
                                inputSegment = fileLocator.nextSegment(inputBuffer);
                            }
                        }
                        // Code 10 is posted once for every line after the first, including when
                        // readLine returns null.
                        String str ="";
                        Message message = new Message();
                        message.obj = str;
                        message.what = 10;
                        keyboard.settings.uiHandler.sendMessageDelayed(message, 0);
                    }
                }
                br.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bin != null) bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
