// Stand-in for the absent runtime library: a window (JavaFX Stage) with a root pane.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class Form {
    private Stage stage;
    private PaneWrapper.ConcretePaneWrapper rootPane;

    /** Uses an existing stage (the primary one) with a new scene of w x h. */
    public void initWithStage(BA ba, Stage stage, double w, double h) {
        AnchorPane root = new AnchorPane();
        root.setPrefSize(w, h);
        stage.setScene(new Scene(root, w, h));
        this.stage = stage;
        rootPane = AbsObjectWrapper.ConvertToWrapper(new PaneWrapper.ConcretePaneWrapper(), root);
    }

    /** Creates a new stage; must run on the JavaFX thread. */
    public void Initialize(BA ba, String eventName, double w, double h) {
        initWithStage(ba, new Stage(), w, h);
    }

    public PaneWrapper.ConcretePaneWrapper getRootPane() { return rootPane; }

    public void Show() { stage.show(); }

    public void Close() { stage.close(); }

    /** The stage behind this form (lets tests find open forms). */
    public Stage getStage() { return stage; }
}
