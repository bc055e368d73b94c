// Stand-in for the absent runtime library: request, response and multipart-part wrappers for server handlers.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.eclipse.jetty.util.MultiPartInputStreamParser.MultiPart;

public class JServlet {

    public static class ServletRequestWrapper extends AbsObjectWrapper<HttpServletRequest> {
        /** name -> String[] of values. */
        public Map getParameterMap() {
            return AbsObjectWrapper.ConvertToWrapper(new Map(), new LinkedHashMap<Object, Object>(getObject().getParameterMap()));
        }

        public File.InputStreamWrapper getInputStream() throws IOException {
            return AbsObjectWrapper.ConvertToWrapper(new File.InputStreamWrapper(), getObject().getInputStream());
        }

        public String getContentType() { return getObject().getContentType(); }

        public String getCharacterEncoding() { return getObject().getCharacterEncoding(); }

        /**
         * Parses a multipart/form-data body: name -> MultiPart. Parts with a file name are saved as files in
         * folder (created when missing); a part may not exceed maxSize bytes.
         */
        public Map GetMultipartData(String folder, long maxSize) throws IOException {
            java.io.File dir = new java.io.File(folder).getAbsoluteFile();
            dir.mkdirs();
            MultipartConfigElement cfg = new MultipartConfigElement(dir.getPath(), maxSize, maxSize, 0);
            MultiPartInputStreamParser parser = new MultiPartInputStreamParser(
                    getObject().getInputStream(), getObject().getContentType(), cfg, dir);
            parser.setWriteFilesWithFilenames(true);
            LinkedHashMap<Object, Object> parts = new LinkedHashMap<>();
            for (Part p : parser.getParts()) parts.put(p.getName(), p);
            return AbsObjectWrapper.ConvertToWrapper(new Map(), parts);
        }
    }

    public static class ServletResponseWrapper extends AbsObjectWrapper<HttpServletResponse> {
        /** Appends text to the body (text/html; charset=utf-8 unless a content type was set). */
        public void Write(String text) throws IOException {
            HttpServletResponse r = getObject();
            if (r.getContentType() == null) r.setContentType("text/html;charset=utf-8");
            r.getWriter().write(text);
        }

        public void SendError(int code, String message) throws IOException { getObject().sendError(code, message); }

        public void setContentType(String type) { getObject().setContentType(type); }

        public void SetHeader(String name, String value) { getObject().setHeader(name, value); }

        public OutputStream getOutputStream() throws IOException { return getObject().getOutputStream(); }
    }

    public static class PartWrapper extends AbsObjectWrapper<MultiPart> {
        /** True when the part came with a (non-empty) submitted file name. */
        public boolean getIsFile() {
            return getObject().getSubmittedFileName() != null && !getObject().getSubmittedFileName().isEmpty();
        }

        public String getSubmittedFilename() { return getObject().getSubmittedFileName(); }

        /** Absolute path of the saved file (null for a non-file part). */
        public String getTempFile() {
            return getObject().getFile() == null ? null : getObject().getFile().getAbsolutePath();
        }

        /** The part's content as text; charset null means UTF-8. */
        public String GetValue(String charset) throws IOException {
            try (InputStream in = getObject().getInputStream()) {
                return new String(in.readAllBytes(), charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
            }
        }
    }
}
