package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.CellStyle;

/**
 * Stand-in for the platform's entry grid: shows the model's entry of the same key, with the rows the user
 * selected ({@code selectRows}) and the cell styles set on it.
 */
public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private final List<CellStyle> cellStyles = new ArrayList<>();

    public EntryGrid(String key) {
        super(key);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows;
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    public void setCellStyle(List<CellStyle> cellStyles) {
        this.cellStyles.addAll(cellStyles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }
}
