/*
 * Keeps one process-wide registry of QR encoders and decoders keyed by string id, and routes QR
 * work through it. init() loads classes of the app's qr package, instantiates those marked @QrImpl
 * and registers them under the annotation id, then falls back to the three built-in v1 coders for
 * any side left empty. Encoding looks up an encoder by id, turns bytes into text and renders it
 * with QrCodeHelper. Decoding reads text from an image or a scan, then hands it to the first
 * registered decoder whose canDecode accepts it.
 */
package com.zalvira.music.qr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvira.music.R;
import com.zalvira.music.qr.annotation.QrImpl;
import com.zalvira.music.qr.decoder.EqV1Decoder;
import com.zalvira.music.qr.decoder.MsebV1Decoder;
import com.zalvira.music.qr.decoder.PeqV1Decoder;
import com.zalvira.music.qr.encoder.EqV1Encoder;
import com.zalvira.music.qr.encoder.MsebV1Encoder;
import com.zalvira.music.qr.encoder.PeqV1Encoder;
import com.zalvira.music.qr.util.ClassesReader;
import com.zalvira.music.sdk.util.LogPlus;
import com.zalvira.music.tools.SmartPlayerApplication;

import com.zalvira.music.ui.adapter.ItemListAdapter;
import com.zalvira.music.ui.dialog.MessageDialog;
import com.zalvira.music.qr.QrCodeHelper;
import com.zalvira.music.qr.AnalyzeCallback;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrManager {

    /**
     * Receives the entry the user tapped in the export or import list dialog; it is not called
     * when the dialog is closed by an outside touch.
     */
    public interface OnSelectedCallback {
        void onSelected(String value);
    }

    /**
     * Reads the tapped entry by position from the same list given to the adapter, so positions
     * line up; the dialog is dismissed even when callback is null.
     */
    public static void onExportItemClick(List<String> strings, OnSelectedCallback callback, MessageDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        String name = strings.get(position);
        if (callback != null) {
            callback.onSelected(name);
        }
        dialog.dismiss();
    }

    /**
     * Same behavior as onExportItemClick; only the import dialog wires it.
     */
    public static void onImportItemClick(List<String> strings, OnSelectedCallback callback, MessageDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        String name = strings.get(position);
        if (callback != null) {
            callback.onSelected(name);
        }
        dialog.dismiss();
    }

    /**
     * Holder idiom: the JVM creates the single QrManager when this class is first initialized,
     * which getInstance triggers, and class initialization is thread-safe.
     */
    public static final class InstanceHolder {
        private static final QrManager instance = new QrManager();

        private InstanceHolder() {
        }
    }

    public static QrManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Both maps are keyed by coder id: registering another coder with an existing id replaces the
     * earlier one, and HashMap iteration order decides which decoder detectDecoder tries first.
     */
    private final Map<String, AbsDecoder> decoderMap = new HashMap<>();
    private final Map<String, AbsEncoder> encoderMap = new HashMap<>();

    private QrManager() {

    }

    /**
     * FileFilter for scanPackage(String): a subdirectory is scanned right away as a subpackage and
     * then excluded, so only .class files of the current directory reach the caller's loop.
     */
    private boolean isClassFile(File file, String basePackage, File classFile) {
        String name = classFile.getName();
        if (classFile.isDirectory()) {
            scanPackage(basePackage + "." + name);
            return false;
        }
        return name.endsWith(".class");
    }

    private void scanCoders(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> clazz = Class.forName(className);
        scanCoders(clazz);
    }

    private void scanCoders(Class<?> clazz) throws IllegalAccessException, InstantiationException {
        if (clazz.isAnnotationPresent(QrImpl.class)) {
            QrImpl implAnnotation = clazz.getAnnotation(QrImpl.class);
            if (implAnnotation == null) {
                return;
            }

            String id = implAnnotation.id();
            Object instance = clazz.newInstance();
            if (instance instanceof AbsDecoder) {
                AbsDecoder decoder = (AbsDecoder) instance;
                decoder.id = id;
                regDecoder(decoder);
            } else if (instance instanceof AbsEncoder) {
                AbsEncoder encoder = (AbsEncoder) instance;
                encoder.id = id;
                regEncoder(encoder);
            }
        }
    }

    /**
     * Maps the package to a classpath directory, lists its class files and loads each by name; it
     * returns quietly when the resource is missing or the directory cannot be listed.
     */
    private void scanPackage(String basePackage) {
        String packageDirName = basePackage.replace(".", "/");
        URL url = Thread.currentThread().getContextClassLoader().getResource(packageDirName);
        if (url == null) {
            LogPlus.d("###url is null###");
            return;
        }
        File dir = new File(url.getFile());
        File[] dirFiles = dir.listFiles(classFile -> isClassFile(dir, basePackage, classFile));
        if (dirFiles == null) {
            return;
        }
        for (File classFile : dirFiles) {
            String className = classFile.getName();
            // Strips the extension and prefixes the package, e.g. QrManager$AbsDecoder.class in
            // com.x.qr gives com.x.qr.QrManager$AbsDecoder, a nested-class name Class.forName
            // accepts.
            className = basePackage + "." + className.substring(0, className.lastIndexOf("."));
            try {
                scanCoders(className);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Variant used by init: ClassesReader supplies the classes for the package and context, and
     * each is offered to scanCoders with the same per-class error handling.
     */
    private void scanPackage(String basePackage, Context context) {
        basePackage.replace(".", "/");
        for (Class<?> clazz : ClassesReader.read(basePackage, context)) {
            try {
                scanCoders(clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before lookups are useful; otherwise the maps are empty and detectDecoder throws.
     * Each side falls back independently: if the scan found only decoders, the three built-in
     * encoders are added and the scanned decoders stay. A later call skips the fallback because
     * the maps are no longer empty.
     */
    public void init() {
        String basePackage = ((Application) SmartPlayerApplication.getInstance()).getPackageName() + ".qr";

        scanPackage(basePackage, SmartPlayerApplication.getInstance());

        if (encoderMap.isEmpty()) {
            regEncoder(new PeqV1Encoder());
            regEncoder(new EqV1Encoder());
            regEncoder(new MsebV1Encoder());
        }

        if (decoderMap.isEmpty()) {
            regDecoder(new PeqV1Decoder());
            regDecoder(new EqV1Decoder());
            regDecoder(new MsebV1Decoder());
        }
    }

    /**
     * getId throws when id is null, so a coder needs its id set before registration.
     */
    public void regEncoder(AbsEncoder encoder) {
        encoderMap.put(encoder.getId(), encoder);
    }

    public void regDecoder(AbsDecoder decoder) {
        decoderMap.put(decoder.getId(), decoder);
    }

    public AbsEncoder getEncoder(String id) {
        return encoderMap.get(id);
    }

    public AbsDecoder getDecoder(String id) {
        return decoderMap.get(id);
    }

    /**
     * Tries the registered decoders and returns the first whose canDecode is true, never null;
     * with no match it throws BusinessException.
     */
    public AbsDecoder detectDecoder(String content) throws Exception {
        for (Map.Entry<String, AbsDecoder> entry : decoderMap.entrySet()) {
            if (entry.getValue().canDecode(content)) {
                return entry.getValue();
            }
        }
        throw new BusinessException("decoder not found");
    }

    public void startScan(Activity activity, int requestCode) {
        QrCodeHelper.startScan(activity, requestCode);
    }

    public Bitmap createQrcode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        return QrCodeHelper.createQrCode(content, widthPix, heightPix, logoBm);
    }

    /**
     * Compares encoderId with each registered encoder's id instead of reading the map; a null or
     * unknown id ends in BusinessException naming that id.
     */
    public Bitmap createQrcodeByEncoder(String encoderId, byte[] bytes, int widthPix, int heightPix, Bitmap logoBm) throws BusinessException {
        for (Map.Entry<String, AbsEncoder> entry : encoderMap.entrySet()) {
            if (entry.getValue().getId().equals(encoderId)) {
                String content = entry.getValue().generateContent(bytes);
                return createQrcode(content, widthPix, heightPix, logoBm);
            }
        }
        throw new BusinessException("encoder not found, id:" + encoderId);
    }

    /**
     * Only extracts the raw QR text from the image at albumPath and picks no decoder. Results go
     * to callback with the same path, a failed analysis arrives as a plain Exception, and a null
     * callback drops both.
     */
    public void decodeQrcode(String albumPath, OnDecodeCallback callback) {
        QrCodeHelper.analyzeImage(albumPath, new AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String content) {
                if (callback != null) {
                    callback.onDecoded(albumPath, content);
                }
            }

            @Override
            public void onAnalyzeFailed() {
                if (callback != null) {
                    callback.onDecodeFailed(albumPath, new Exception("onAnalyzeFailed"));
                }
            }
        });
    }

    /**
     * Detection and parsing in one call; the result type depends on the matched decoder (EqData,
     * PeqData or MsebData for the built-ins), so callers cast it.
     */
    public Object decodeQrcodeByDecoder(String content) throws Exception {
        AbsDecoder decoder = detectDecoder(content);
        if (decoder == null) {
            throw new BusinessException("decoder not found");
        }

        return decoder.onDecoded(content);
    }

    public interface OnDecodeCallback {
        void onDecoded(String albumPath, String content);
        void onDecodeFailed(String albumPath, Exception err);
    }

    /**
     * Installs on QrCodeHelper an adapter that forwards both outcomes to callback, dropping them
     * when callback is null.
     */
    public void setOnDecodeCallback(OnDecodeCallback callback) {
        QrCodeHelper.setOnDecodeCallback(new QrCodeHelper.DecodeCallback() {
            @Override
            public void onDecoded(String albumPath, String content) {
                if (callback != null) {
                    callback.onDecoded(albumPath, content);
                }
            }

            @Override
            public void onDecodeFailed(String albumPath, Exception err) {
                if (callback != null) {
                    callback.onDecodeFailed(albumPath, err);
                }
            }
        });
    }

    /**
     * Bottom list dialog of export destinations: a tap reports the chosen string and closes it,
     * while an outside touch cancels it without any callback.
     */
    public void showExportDesDialog(List<String> strings, Context c, OnSelectedCallback callback) {
        MessageDialog dialog = new MessageDialog(c, R.style.PopupDialog , 98);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentLayout(R.layout.dialog_bottombar_hl4);
        dialog.setCanceledOnTouchOutside(true);
        View view = dialog.getContentView();
        ListView listView = view.findViewById(R.id.du_listview);
        dialog.titleView.setText(R.string.please_choose_exp_des);
        listView.setAdapter(new ItemListAdapter(c, strings, false, true));
        listView.setOnItemClickListener((parent, view1, position, id) -> onExportItemClick(strings, callback, dialog, parent, view1, position, id));
        dialog.show();
    }

    /**
     * Same dialog with the import-source title and onImportItemClick as its handler.
     */
    public void showImportSourceDialog(List<String> strings, Context c, OnSelectedCallback callback) {
        MessageDialog dialog = new MessageDialog(c, R.style.PopupDialog, 98);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentLayout(R.layout.dialog_bottombar_hl4);
        dialog.setCanceledOnTouchOutside(true);
        View view = dialog.getContentView();
        ListView listView = view.findViewById(R.id.du_listview);
        dialog.titleView.setText(R.string.please_choose_imp_des);
        listView.setAdapter(new ItemListAdapter(c, strings, false, true));
        listView.setOnItemClickListener((parent, view1, position, id) -> onImportItemClick(strings, callback, dialog, parent, view1, position, id));
        dialog.show();
    }

    /**
     * Unchecked, so methods may throw it without declaring it; raised when no coder matches.
     */
    public static class BusinessException extends RuntimeException {
        public BusinessException(String errMsg) {
            super(errMsg);
        }
    }

    /**
     * Base type for encoders: toBytes serializes a domain object and generateContent turns bytes
     * into QR text. id is the registry key; from only appears in toString.
     */
    public static abstract class AbsEncoder {
        public String id;
        public String from;

        public abstract String generateContent(byte[] bytes);

        public abstract byte[] toBytes(Object object) throws Exception;

        private void assertIdNotNull() {
            if (id == null) {
                throw new RuntimeException("id is null");
            }
        }

        /**
         * Fails fast with a RuntimeException when id was never set.
         */
        public String getId() {
            assertIdNotNull();
            return id;
        }

        /**
         * Equality and hashCode both rest on id alone, so two coders with the same id are
         * interchangeable as map values or set members.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            if (o == this) {
                return true;
            }

            if (!(o instanceof AbsEncoder)) {
                return false;
            }

            AbsEncoder target = (AbsEncoder) o;
            return target.id.equals(id);
        }

        @Override
        public int hashCode() {
            assertIdNotNull();
            return id.hashCode();
        }

        /**
         * Prints id and from, showing null for unset fields, e.g. Encoder{id='a', from='null'}.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("Encoder");
            sb.append("{");
            sb.append("id='").append(id).append("'");
            sb.append(", ").append("from='").append(from).append("'");
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Base type for decoders: canDecode says whether content belongs to this format, and onDecoded
     * parses it into a domain object. The id, equality and toString rules match AbsEncoder.
     */
    public static abstract class AbsDecoder {
        public String id;
        public String from;

        public abstract boolean canDecode(String str);

        public abstract Object onDecoded(String str) throws Exception;

        private void assertIdNotNull() {
            if (id == null) {
                throw new RuntimeException("id is null");
            }
        }

        public String getId() {
            assertIdNotNull();
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            if (o == this) {
                return true;
            }

            if (!(o instanceof AbsDecoder)) {
                return false;
            }

            AbsDecoder target = (AbsDecoder) o;
            return target.id.equals(id);
        }

        @Override
        public int hashCode() {
            assertIdNotNull();
            return id.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("Decoder");
            sb.append("{");
            sb.append("id='").append(id).append("'");
            sb.append(", ").append("from='").append(from).append("'");
            sb.append("}");
            return sb.toString();
        }
    }
}
