// Stand-in for the absent runtime library: panes, layout loading (FXML) and snapshots.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Map;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javax.imageio.ImageIO;

public class PaneWrapper {

    public static class ConcretePaneWrapper extends AbsObjectWrapper<Pane> {

        /**
         * Loads classpath resource /Files/name.fxml, adds its root to this pane, binds every node with an
         * fx:id to the module field _id (lower case) and wires its events to the module's subs.
         */
        public void LoadLayout(BA ba, String name) throws Exception {
            // This stub loads layouts as FXML files from the classpath resource
            // /Files/<name>.fxml, while the B4J runtime's LoadLayout reads layout files made in
            // its designer (.bjl) from the Files folder.
            String res = "/Files/" + name + ".fxml";
            Class<?> module = ba.getModuleClass();
            URL url = module != null ? module.getResource(res) : null;
            if (url == null) url = PaneWrapper.class.getResource(res);
            if (url == null) throw new IOException("Layout not found: " + res);
            FXMLLoader loader = new FXMLLoader(url);
            Node root = loader.load();
            getObject().getChildren().add(root);
            Object target = ba.getTarget();
            Class<?> owner = target != null ? target.getClass() : module;
            for (Map.Entry<String, Object> e : loader.getNamespace().entrySet()) {
                if (!(e.getValue() instanceof Node)) continue;
                String id = e.getKey().toLowerCase();
                Node node = (Node) e.getValue();
                bind(owner, target, id, node, name);
                wire(ba, id, node);
            }
        }

        public void setVisible(boolean visible) { getObject().setVisible(visible); }

        /** An image of this pane as it is drawn now (JavaFX thread). */
        public ImageWrapper Snapshot() {
            return AbsObjectWrapper.ConvertToWrapper(new ImageWrapper(), getObject().snapshot(null, null));
        }
    }

    /** The image returned by Snapshot. */
    public static class ImageWrapper extends AbsObjectWrapper<Image> {
        /** Writes the image as PNG; the stream stays open. */
        public void WriteToStream(OutputStream out) throws IOException {
            ImageIO.write(SwingFXUtils.fromFXImage(getObject(), null), "png", out);
            out.flush();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(Class<?> owner, Object target, String id, Node node, String layout) {
        if (owner == null) return;
        try {
            Field f;
            try { f = owner.getDeclaredField("_" + id); } catch (NoSuchFieldException ex) { return; }
            boolean isStatic = Modifier.isStatic(f.getModifiers());
            if (!AbsObjectWrapper.class.isAssignableFrom(f.getType()) || (!isStatic && target == null)) return;
            Class<?> wrapped = wrappedType(f.getType());
            if (!wrapped.isInstance(node)) {
                System.out.println("Layout " + layout + ": " + id + " is a " + node.getClass().getSimpleName()
                        + ", field expects " + wrapped.getSimpleName());
                return;
            }
            AbsObjectWrapper w = (AbsObjectWrapper) f.getType().getDeclaredConstructor().newInstance();
            w.setObject(node);
            f.setAccessible(true);
            f.set(isStatic ? null : target, w);
        } catch (Exception ex) {
            System.out.println("Layout " + layout + ": cannot bind " + id + ": " + ex);
        }
    }

    /** The T of the AbsObjectWrapper<T> that cls extends (Object when unknown). */
    private static Class<?> wrappedType(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType p && p.getRawType() == AbsObjectWrapper.class) {
                Type a = p.getActualTypeArguments()[0];
                if (a instanceof Class<?> k) return k;
                if (a instanceof ParameterizedType pa && pa.getRawType() instanceof Class<?> k) return k;
                break;
            }
        }
        return Object.class;
    }

    private static void wire(BA ba, String id, Node node) {
        String clicked = id + "_mouseclicked";
        node.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            if (!ba.subExists(clicked)) return;
            e.consume();
            raise(ba, node, clicked, AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.MouseEventWrapper(), e));
        });
        if (node instanceof ButtonBase) {
            node.addEventHandler(ActionEvent.ACTION, e -> raise(ba, node, id + "_click"));
        }
        if (node instanceof ListView<?> lv) {
            lv.getSelectionModel().selectedIndexProperty().addListener(
                    (o, oldValue, newValue) -> raise(ba, node, id + "_selectedindexchanged", newValue.intValue()));
        }
    }

    /** Raises on the main (JavaFX) thread: directly when already there, else posted. */
    private static void raise(BA ba, Object sender, String event, Object... args) {
        if (!ba.subExists(event)) return;
        if (Platform.isFxApplicationThread()) ba.raiseEvent(sender, event, args);
        else ba.raiseEventOnMain(sender, event, args);
    }
}
