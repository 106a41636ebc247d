package kd.bos.ext.form.control;

import kd.bos.ext.form.dto.MapSelectPointOption;
import kd.bos.form.control.Control;

/** Stand-in for the platform's map control: keeps the point selected on it. */
public class MapControl extends Control {

    private MapSelectPointOption selectedPoint;

    public MapControl(String key) {
        super(key);
    }

    public void selectPoint(MapSelectPointOption option) {
        this.selectedPoint = option;
    }

    public MapSelectPointOption getSelectedPoint() {
        return selectedPoint;
    }
}
