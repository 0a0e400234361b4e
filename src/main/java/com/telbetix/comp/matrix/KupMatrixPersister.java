/*
 * Turns a matrix state sent by the client as a JSON string into two kinds of storage: fields of a
 * temporary setup entry taken from the setup in use, and unsetupped attributes kept on the matrix
 * itself. Every public method except persistSelectedRow edits that entry, installs it as the
 * matrix default, then has the DAO apply the matrix setup. The typed persistAttribute overloads
 * convert values to strings and skip nulls, so a member absent from the JSON leaves the matching
 * setup field as it was.
 */
package com.telbetix.comp.matrix;

import com.google.gson.Gson;
import com.telbetix.comp.matrix.dao.MatrixDAOTelbetix;
import com.telbetix.ketchup.dto.comp.mat.KetchupGroupDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupMatrixConfigDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupSortDTO;
import com.telbetix.setup.wizard.SetupWizardUtils;

import it.zenviro.comp.matrix.Matrix;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupFieldType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * The purpose of this class is to take the JSON (in STRING format) returned by
 * ketchup and persist the info contained in it about the matrix configuration
 * into the setup and the unsetupped attributes of the matrix
 *
 */
public class KupMatrixPersister {

   public static void persist(String state, Matrix matrix, MatrixDAOTelbetix matrixDAO) {
      // Members missing from the JSON stay null in the DTO, and the null-skipping overloads below
      // rely on that to keep the current setup values.
      KetchupMatrixConfigDTO config = new Gson().fromJson(state, KetchupMatrixConfigDTO.class);
      SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(matrix);

      //Page selected
      if (config.getPageSelected() != null && config.getPageSelected() > 0) {
         matrix.setUnsetuppedAttribute(Matrix.unsettupped_attribute.pageSelected, config.getPageSelected());
      } else {
         matrix.removeUnsetuppedAttribute(Matrix.unsettupped_attribute.pageSelected);
      }

      persistAttribute(se, SetupFieldType.EXB_DENSITY, config.getDensity());
      persistAttribute(se, SetupFieldType.EXB_FORCE_ONE_LINE, config.getForceOneLine());
      persistAttribute(se, SetupFieldType.EXB_SHOW_FILTER, config.getShowFilters());
      persistAttribute(se, SetupFieldType.EXB_GLOBAL_FILTER, config.getGlobalFilter());
      persistAttribute(se, SetupFieldType.EXB_GLOBAL_FILTER_VALUE, config.getGlobalFilterValue());
      persistAttribute(se, SetupFieldType.EXB_ENABLE_SORT, config.getSortEnabled());
      persistAttribute(se, SetupFieldType.EXB_SHOW_GROUP, config.getShowGroups());
      persistAttribute(se, SetupFieldType.EXB_EXPANDED, config.getExpandGroups());
      persistAttribute(se, SetupFieldType.EXB_SHOW_HEADER, config.getShowHeader());
      // Selection is reduced to Yes/No: only the exact value multiple-checkbox gives Yes, and a
      // null selection gives No, so this field is always written.
      persistAttribute(se, SetupFieldType.EXB_MULTI_SELECT, "multiple-checkbox".equals(config.getSelection()) ? "Yes" : "No");
      persistAttribute(se, SetupFieldType.EXB_ROWS_PER_PAGE, config.getRowsPerPage());
      persistAttribute(se, SetupFieldType.EXB_SHOW_GRID, config.getShowGrid());
      // Null is passed through unchanged so the String overload skips it instead of lowercasing a
      // null.
      persistAttribute(se, SetupFieldType.EXB_PAGINATOR_POS, config.getPaginatorPos() == null ? null : config.getPaginatorPos().toLowerCase());
      persistAttribute(se, SetupFieldType.EXB_LOADMROW, config.getLazyLoadRows());
      persistAttribute(se, SetupFieldType.EXB_SHOW_TOTAL, config.getShowFooter());

      persistFilters(matrix, config.getFilters());
      persistSort(se, matrix, config.getSort());
      persistGrouping(se, matrix, config.getGroups());
      persistTotals(se, matrix, config.getTotals());

      // The edited entry is installed as the default before the DAO applies the matrix setup.
      matrix.setDefaultSetup(se);
      matrixDAO.applySetup(matrix, matrix.getSetup(), true);
   }

   /**
    * A null or empty row id removes the selected-row attribute; otherwise the id is stored as
    * given.
    */
   public static void persistSelectedRow(Matrix matrix, MatrixDAOTelbetix matrixDAO, String rowId) {
      if (StringUtils.isEmpty(rowId)) {
         matrix.removeUnsetuppedAttribute(Matrix.unsettupped_attribute.selectRowsById);
      } else {
         matrix.setUnsetuppedAttribute(Matrix.unsettupped_attribute.selectRowsById, rowId);
      }
   }

   public static void persistSortedColumns(Matrix matrix, MatrixDAOTelbetix matrixDAO, int receivingColumnIndex, int sortedColumnIndex) {
      List<String> colCodes = matrix.getData().getVisibleColumns().stream().map(c -> c.getCode()).collect(Collectors.toList());
      // Moving right: with visible columns A,B,C,D, sorted 0 and receiving 2, a copy of A is
      // inserted at 3 giving A,B,C,A,D, then index 0 is removed giving B,C,A,D, so A lands on the
      // receiving index.
      if (receivingColumnIndex > sortedColumnIndex) {
         colCodes.add(receivingColumnIndex+1, colCodes.get(sortedColumnIndex));
         colCodes.remove(sortedColumnIndex);
      } else {
         // Moving left: with sorted 2 and receiving 0, C is removed giving A,B,D and reinserted at
         // 0 giving C,A,B,D.
         String movedCol = colCodes.remove(sortedColumnIndex);
         colCodes.add(receivingColumnIndex, movedCol);
      }
      // Codes are joined with | into the columns field, for example C|A|B|D.
      String columns = colCodes.stream().collect(Collectors.joining("|"));

      SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(matrix);
      persistAttribute(se, SetupFieldType.EXB_COLUMNS, columns);
      matrix.setDefaultSetup(se);
      matrixDAO.applySetup(matrix, matrix.getSetup(), true);
   }
   
   public static void persistRemovedColumns(Matrix matrix, MatrixDAOTelbetix matrixDAO, String columnCode) {
      // Every visible column whose code differs from columnCode is kept in its current order; if
      // no code matches, the same column list is written back.
      List<String> colCodes = matrix.getData().getVisibleColumns().stream().filter(c -> !c.getCode().equals(columnCode)).map(c -> c.getCode()).collect(Collectors.toList());
      String columns = colCodes.stream().collect(Collectors.joining("|"));

      SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(matrix);
      persistAttribute(se, SetupFieldType.EXB_COLUMNS, columns);
      matrix.setDefaultSetup(se);
      matrixDAO.applySetup(matrix, matrix.getSetup(), true);
   }

   /**
    * Persists the grouped columns in the DFT_GROUP setup field
    * @param se
    * @param matrix
    * @param dtoGroup
    */
   private static void persistGrouping(SetupEntry se, Matrix matrix, KetchupGroupDTO[] dtoGroup) {
      // For groups COL1 visible and COL2 hidden this builds COL1|COL2,H; blank column names are
      // skipped, and with no groups the field is overwritten with an empty string.
      String dftGroup = "";
      
      if (dtoGroup != null && dtoGroup.length > 0) {
         for (KetchupGroupDTO g : dtoGroup) {
            if (g.getColumn() != null && !g.getColumn().trim().equals("")) {
               if (!dftGroup.equals("")) dftGroup += "|";
               dftGroup += g.getColumn() + (g.isVisible() ? "" : ",H");
            }
         }
      }
      persistAttribute(se, SetupFieldType.EXB_DFT_GROUP, dftGroup);
   }

   /**
    * Persists the set total columns into setup DFT_TOTAL
    * @param se
    * @param matrix
    * @param totals
    */
   private static void persistTotals(SetupEntry se, Matrix matrix, Map<String,String> totals) {
      // Each entry becomes the uppercased value applied to its key, so an entry Q mapped to sum
      // gives SUM(Q); entries are joined with | in the map's iteration order.
      String dftTotal = "";
      if (totals != null && totals.size() > 0) {
         for (Map.Entry<String, String> entry : totals.entrySet()) {
            if (!dftTotal.equals("")) dftTotal += "|";
            dftTotal += entry.getValue().toUpperCase() + "(" + entry.getKey() + ")";
         }
      }
      persistAttribute(se, SetupFieldType.EXB_DFT_TOTAL, dftTotal);
   }

   /**
    * Persists the (multi)sort in the setup field DFT_SORT
    * @param se
    * @param matrix
    * @param sort
    */
   private static void persistSort(SetupEntry se, Matrix matrix, List<KetchupSortDTO> sort) {
      // Current column sort values are always cleared; a state without a sort leaves the stored
      // DFT_SORT unchanged, an empty sort list clears it.
      matrix.getColumnSortValue().clear();

      if (sort != null) {
         // Each sort becomes a column,mode pair and the pairs are joined with |; an empty list
         // yields an empty string.
         String dftSort = sort.stream().map(s -> s.getColumn() + "," + s.getSortMode()).collect(Collectors.joining("|"));
         persistAttribute(se, SetupFieldType.EXB_DFT_SORT, dftSort);
      }
   }

   /**
    * Both filter kinds are reset first so filters the client no longer sends do not remain; then
    * only keys that name an existing column are applied.
    */
   private static void persistFilters(Matrix matrix, Map<String,KetchupMatrixConfigDTO.Filter> filters) {
      // reset the checkbox filters
      matrix.removeUnsetuppedAttribute(Matrix.unsettupped_attribute.checkboxFilters);

      // reset the text filters already set on the columns
      matrix.getData().getColumns().stream().filter(c -> c.getColumnFilterValue() != null).filter(c -> !c.getColumnFilterValue().trim().isEmpty()).forEach(c -> c.setColumnFilterValue(""));

      if (filters != null && !filters.isEmpty()) {
         HashMap<String, List<KetchupMatrixConfigDTO.ValueDisplayedValue>> checkboxFilters = new HashMap<>();

         // A non-empty text field becomes that column's text filter; non-empty checkbox lists are
         // gathered into one map, stored only when at least one column has them.
         filters.keySet().stream().filter(k -> filters.get(k) != null).forEach(k -> {
            if (matrix.getData().getColumnByName(k) != null) {
               if (filters.get(k).getTextField() != null && !"".equals(filters.get(k).getTextField())) {
                  matrix.getData().getColumnByName(k).setColumnFilterValue(filters.get(k).getTextField());
               }
               if (filters.get(k).getCheckBoxes() != null && !filters.get(k).getCheckBoxes().isEmpty()) {
                  checkboxFilters.put(k, filters.get(k).getCheckBoxes());
               }
            }
         });

         if (!checkboxFilters.isEmpty()) matrix.setUnsetuppedAttribute(Matrix.unsettupped_attribute.checkboxFilters, checkboxFilters);
      }
   }

   private static void persistAttribute(SetupEntry se, SetupFieldType type, Integer value) {
      if (value != null) persistAttribute(se, type, value.toString());
   }

   private static void persistAttribute(SetupEntry se, SetupFieldType type, Boolean value) {
      if (value != null) persistAttribute(se, type, value ? "Yes" : "No");
   }

   /**
    * The Integer and Boolean overloads end here, Boolean as Yes/No; a null at any level writes
    * nothing, while an empty string is stored as is.
    */
   private static void persistAttribute(SetupEntry se, SetupFieldType type, String value) {
      if (value != null) se.getAttributes().put(type.getName(), value);
   }
}
