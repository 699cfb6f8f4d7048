/*
 * Screen-side companion of RecorderService for one survey id. It forwards start and stop to the
 * service, and keeps a local state that the screen updates from the service's broadcasts and
 * reports to a single listener. It also works on the part files the service writes. Parts are
 * found by parsing the number out of id_N plus the suffix, sorted numerically, joined into one
 * file with the repeated AMR headers dropped, and timed by counting AMR frames.
 */
package com.pelmetro.chinaindex.questionnaire.utils.recorder;

import android.content.Context;

import com.pelmetro.chinaindex.questionnaire.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一份问卷（以 sMsID 区分）的录音。录音由 RecorderService 分段录制，每次开始或恢复录音生成一段，
 * 分段文件为 Constants.AUDIO_PATH 下的 "sMsID_序号.amr"；上传前用 getInputCollection 合并成一个文件。
 * 状态（Recorder.STATE_IDLE / STATE_RECORDING）由界面收到服务的广播后通过 setState / setError 设置。
 */
public class RecorderUtils {

    /**
     * Receives local state changes and error codes from setState and setError.
     */
    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    /**
     * AMR 文件头
     */
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
    /**
     * AMR-NB 各帧类型（帧头中的 FT）对应的帧长（含帧头字节），每帧 20 毫秒
     */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    private final Context mContext;
    private final String mSmsId;
    /**
     * Local view of the recording, changed only by setState and syncStateWithService.
     */
    private int mState = Recorder.STATE_IDLE;
    private OnStateChangedListener mOnStateChangedListener;

    public RecorderUtils(Context context, String smsId) {
        mContext = context;
        mSmsId = smsId;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public int state() {
        return mState;
    }

    public void setState(int state) {
        // Repeated states are dropped, so the listener sees only transitions.
        if (state == mState) {
            return;
        }
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    public void setError(int error) {
        // The idle change is reported before the error, so the listener gets onStateChanged and
        // then onError; if the state is already idle, only onError.
        setState(Recorder.STATE_IDLE);
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(error);
        }
    }

    /**
     * 按服务的状态更新本地状态。服务正在录音（含暂停中）时本地视为录音中；
     * 服务已停止而本地仍为录音中时返回 false，表示两者不一致，需要 reset。
     */
    public boolean syncStateWithService() {
        // Sets the field directly, without notifying the listener.
        if (RecorderService.isRecording()) {
            mState = Recorder.STATE_RECORDING;
            return true;
        }
        return mState != Recorder.STATE_RECORDING;
    }

    public void reset() {
        setState(Recorder.STATE_IDLE);
    }

    /**
     * 开始录制新的一段
     */
    public void startRecording() {
        RecorderService.startRecording(mContext, mSmsId);
    }

    /**
     * 停止录音（当前一段立即写完）
     */
    public void stopRecording() {
        // When the service is running, its stopRecording has already finalised the part before the
        // local state turns idle.
        RecorderService.stopRecording(mContext);
        setState(Recorder.STATE_IDLE);
    }

    public String getFileType() {
        return Recorder.SUFFIX;
    }

    /**
     * 本问卷的全部分段，按录制顺序
     */
    public List<File> getAllPartFiles() {
        List<File> parts = new ArrayList<>();
        File[] files = new File(Constants.AUDIO_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // partIndex gives 0 for other surveys' files and malformed names, so a positive
                // index picks this survey's parts.
                if (partIndex(mSmsId, file) > 0) {
                    parts.add(file);
                }
            }
        }
        Collections.sort(parts, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Numeric order, so id_10 sorts after id_9, which plain name order would not do.
                return partIndex(mSmsId, f1) - partIndex(mSmsId, f2);
            }
        });
        return parts;
    }

    /**
     * 把分段依次合并到 Constants.AUDIO_SUCCESS_PATH/sMsID/fileName。
     * isAmr 为 true 时只保留第一段的 AMR 文件头。没有可合并的内容或写入失败时返回 null。
     */
    public File getInputCollection(List<File> parts, boolean isAmr, String fileName) {
        if (parts == null || parts.isEmpty()) {
            return null;
        }
        File dir = new File(Constants.AUDIO_SUCCESS_PATH, mSmsId);
        // If mkdirs fails there is nowhere to write, so null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File destination = new File(dir, fileName);
        // Tracks whether any bytes have been written; it controls header stripping and the final
        // result.
        boolean written = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(destination);
            for (File part : parts) {
                byte[] data = readAll(part);
                // Empty parts are skipped and do not count as the first part.
                if (data.length == 0) {
                    continue;
                }
                // The header is stripped from each later part that starts with it: parts of 106
                // and 206 bytes, each with the 6-byte header, give 106 + 200 = 306 bytes.
                int offset = isAmr && written && startsWithAmrHeader(data) ? AMR_HEADER.length : 0;
                out.write(data, offset, data.length - offset);
                written = true;
            }
        } catch (IOException e) {
            // A failed read or write makes the output unusable, so it is deleted below.
            written = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Also covers the case where every part was empty.
        if (!written) {
            destination.delete();
            return null;
        }
        return destination;
    }

    /**
     * AMR 录音的时长（毫秒），按帧数计算
     */
    public int getFileSecond(File file, Context context) {
        byte[] data;
        try {
            data = readAll(file);
        } catch (IOException e) {
            // An unreadable file counts as zero length.
            return 0;
        }
        int pos = startsWithAmrHeader(data) ? AMR_HEADER.length : 0;
        int frames = 0;
        while (pos < data.length) {
            // The frame type is the 4 bits after the top bit of the frame's header byte: 0x3C
            // gives (0x3C >> 3) & 0x0F = 7, a 32-byte frame.
            int frameType = (data[pos] >> 3) & 0x0F;
            // Skips the whole frame, header byte included; types with no audio advance by 1 byte.
            pos += AMR_FRAME_SIZES[frameType];
            frames++;
        }
        // Each frame is 20 ms, so 250 frames give 5000.
        return frames * 20;
    }

    /**
     * 下一段录音的文件
     */
    static File nextPartFile(String smsId) {
        // The highest existing index for this id, or 0 when there is none, so the first part is
        // id_1.
        int max = 0;
        File dir = new File(Constants.AUDIO_PATH);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                max = Math.max(max, partIndex(smsId, file));
            }
        }
        return new File(dir, smsId + "_" + (max + 1) + Recorder.SUFFIX);
    }

    /**
     * 文件为该问卷的第几段；不是该问卷的分段时返回 0
     */
    private static int partIndex(String smsId, File file) {
        String name = file.getName();
        String prefix = smsId + "_";
        // Directories, and names missing either the prefix or the suffix, are rejected.
        if (!file.isFile() || !name.startsWith(prefix) || !name.endsWith(Recorder.SUFFIX)) {
            return 0;
        }
        try {
            // The text between prefix and suffix must be an integer: for id q, q_12 plus the
            // suffix gives 12, while q_x gives 0.
            return Integer.parseInt(name.substring(prefix.length(), name.length() - Recorder.SUFFIX.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean startsWithAmrHeader(byte[] data) {
        // Data too short to hold the header has no header.
        if (data.length < AMR_HEADER.length) {
            return false;
        }
        for (int i = 0; i < AMR_HEADER.length; i++) {
            if (data[i] != AMR_HEADER[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length; the loop is needed because a single read
            // may return fewer bytes.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // At end of stream the loop stops early, and the array keeps its full size.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
