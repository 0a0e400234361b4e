package com.telbetix.comp.matrix;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.transformer.table.Column;

import java.text.MessageFormat;

import javax.enterprise.inject.Model;

/**
 * Handles the graphic visualization of a cell of the matrix
 *
 */
@Model
public class GraphicCellController {

   /** Pattern for the id of the column of the matrix for the canvas */
   private static final String ID_PATTERN = "cnv_{0}_{1}_{2}";

   /**
    * Fallback width for non-matrix components or columns with no width set.
    */
   private static int DEFAULT_WIDTH = 300;

   /**
    * Column id for the canvas
    *
    * @param comp
    *           matrix component
    * @param rowIndex
    *           index of the row
    * @param colIndex
    *           index of the column
    * @return column's id
    */
   public String getId(TelbetixUIComponent comp, int rowIndex, int colIndex) {
      // The row and column indexes are separated, so each cell gets its own id. They are passed
      // as strings so that MessageFormat applies no number formatting to them.
      return MessageFormat.format(ID_PATTERN, comp.getKey(), String.valueOf(rowIndex), String.valueOf(colIndex));
   }

   public int getCanvasWidth(TelbetixUIComponent comp, Column c) {
      if (comp instanceof Matrix) {
         Integer w = ((Matrix) comp).getColumnWidth(c);
         if (w != null) return w;
      }
      
      return DEFAULT_WIDTH;
   }
}
