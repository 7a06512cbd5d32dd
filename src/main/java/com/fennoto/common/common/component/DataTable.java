package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class is a view which contains two tables inside. The first one is used to display primary data which is
 * unmovable when user slide horizontally and the left part at the header. The second one is used to display various
 * secondary data and can be scrolled horizontally.
 */
public class DataTable extends LinearLayout {
	// Record a vertical scroll operation starting-point.
	int beginScrollY;

	/** Current selected row id. */
	int selectedRowId = -1;

	/**
	 * Tag used by every log call in this view and its helper classes.
	 */
	public static final String LOG_TAG = DataTable.class.getSimpleName();

	/**
	 * Message codes for uiHandler.
	 */
	private static final int MSG_INIT_FIRST_TABLE_HEADER = 1;

	private static final int MSG_INIT_SECOND_TABLE_HEADER = 2;

	private static final int MSG_INIT_FIRST_TABLE = 3;

	private static final int MSG_INIT_SECOND_TABLE = 4;

	private static final int MSG_SYNCHRONIZE_HSCROLLVIEWS = 5;

	private static final int MSG_UPDATE_SINGLE_ROW_DATA = 6;

	private static final int MSG_UPDATE_MULTI_ROWS_DATA = 7;

	/**
	 * Text colors indexed [row][full column index]. They are used only when paintBgColorBaseOnCell
	 * is set and the size matches totalDataRows by headerTitles.length.
	 */
	private int[][] cellColorArray;

	/**
	 * Keys are Cell and values are CellStyle. Column indexes in the keys count
	 * over all header titles, so second-table columns start at firstHeaderTitles.length.
	 */
	private Map cellStyleMap;

	private CharSequence[][] cellValues;

	/**
	 * Holds the Cell values that get click and touch listeners, matched by equals on row
	 * and full column index.
	 */
	private List clickableCells;

	/**
	 * Widths of all columns in header order. When the width is FILL_PARENT,
	 * adaptFillParentLayoutWidth widens these entries in place.
	 */
	private int[] colWidthArray;

	// Height of data-cell, without the separator.
	private int dataCellHeight;

	private int[] firstTableCellWidthArray;

	private int[] firstTableRowColorArray;

	private float headerFontSize;

	// Height of header-cell, without the separator.
	private int headerCellHeight;

	private CharSequence[] headerTitles;

	/**
	 * Full column indexes that go to the fixed first table. Columns not listed here go to the
	 * scrollable second table, keeping their order.
	 */
	private int[] baseColIndexArray;

	private CharSequence[] firstHeaderTitles;

	private CharSequence[][] firstCellValues;

	private int headerBgResouceId;

	/**
	 * The header text is drawn opaque white until an attribute or setter replaces it.
	 */
	private int headerFgColor = Color.WHITE;

	// HScrollView(HSV) Operations.
	HorizontalScrollView h_scrollView;

	HorizontalScrollView header_hscrollView;

	private int[] secondTableCellWidthArray;

	private int[] secondTableRowColorArray;

	private float dataFontSize;

	private CharSequence[] secondHeaderTitles;

	private CharSequence[][] secondCellValues;

	// Use a smaller vertical padding for the cells.
	private boolean isRowCompact = false;

	/**
	 * Gap in pixels below each row when showRowSeparator is on. getHeaderHeight always adds it.
	 */
	private int cellBottomMargin = 1;

	private int headerCellVerticalPadding = 0;

	private int dataCellVerticalPadding = 0;

	// Table format operations.
	private boolean showRowSeparator = false;

	/**
	 * Extra width added to each data cell and used as the right margin of each header cell, so
	 * header and data columns line up.
	 */
	private int headerRightMargin = 1;

	// Row selected operations.
	private boolean isAutoSelectedFirstRow = false;

	private int selectedRowBgColor = Color.parseColor("#107def");

	private int unselectedOddRowBgColor = Color.parseColor("#101010");

	private int unselectedEvenRowBgColor = Color.parseColor("#101418");

	// Text align operations.
	private int firstTableDataGravity = 19;

	private int secondTableDataGravity = 21;

	/** Paint the text color with each cell's setting. */
	private boolean paintBgColorBaseOnCell = false;

	/**
	 * Number of rows that have data, taken from cellValues.length in initUI.
	 */
	private int totalDataRows;

	/** Include the invisible row cells. */
	private int totalRows;

	private float defaultFontSize;

	/** Resources used to look up the ids by name. */
	private Resources res = this.getResources();

	/** VscrollView(VSV) operations. */
	ScrollView v_scrollView;

	OnCellClickListener onCellClickListener;

	private OnFirstLayoutListener onFirstLayoutListener;

	/** Row click operations. */
	private OnRowClickListener onRowClickListener;

	/** Check the behaviors of slide. */
	ScrollPointChecker scrollPointChecker;

	/**
	 * Notify the interface to listen the operation of sliding the VScrollView.
	 */
	OnVScrollSlideListener vScrollSlideListener;

	/** Check the behaviors of slide. */
	VScrollChecher vScrollChecher;

	TableLayout table1;

	/** Header of the first table. */
	private TableLayout table_header1;

	/** The second table which can slide to left to right. */
	TableLayout table2;

	/** Header of the second table. */
	private TableLayout table_header2;

	/**
	 * Used for running all UI operations on the UI thread.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception is logged and swallowed, so one bad message does not stop later
			// messages from running.
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case MSG_INIT_FIRST_TABLE_HEADER:
					initFirstTableHeader();
					break;
				case MSG_INIT_SECOND_TABLE_HEADER:
					initSecondTableHeader();
					break;
				case MSG_INIT_FIRST_TABLE:
					initFirstTable();
					break;
				case MSG_INIT_SECOND_TABLE:
					initSecondTable();
					break;
				case MSG_SYNCHRONIZE_HSCROLLVIEWS:
					// msg.obj holds the scroll view whose x position the other one copies.
					HorizontalScrollView scrollView = (HorizontalScrollView) msg.obj;
					synchronizeHScrollViews(scrollView);
					break;
				case MSG_UPDATE_SINGLE_ROW_DATA:
					// msg.obj is a pair {first-table row, second-table row}. Either one may be
					// null.
					TableRow[] rows = (TableRow[]) msg.obj;
					Bundle data = msg.getData();
					RowData rowData = (RowData) data.getSerializable("rowData");
					int[] noNeedToUpdateCols = data
							.getIntArray("noNeedToUpdateCols");
					// When there is no column skip list, the update goes through the
					// isNeedUpdateBaseCell variant.
					if (noNeedToUpdateCols == null) {
						boolean isNeedUpdateBaseCell = data
								.getBoolean("isNeedUpdateBaseCell");
						updateRowData(rows[0], rows[1], rowData,
								isNeedUpdateBaseCell);
					} else {
						updateRowData(rows[0], rows[1], rowData,
								noNeedToUpdateCols);
					}
					break;
				case MSG_UPDATE_MULTI_ROWS_DATA:
					data = msg.getData();
					// msg.obj maps each RowData to its pair of TableRows.
					Map rowsByData = (Map) msg.obj;
					{
						noNeedToUpdateCols = data
								.getIntArray("noNeedToUpdateCols");
						if (noNeedToUpdateCols == null) {
							boolean isNeedUpdateBaseCell = data
									.getBoolean("isNeedUpdateBaseCell");
							Set<RowData> rowSet = rowsByData.keySet();
							for (RowData row : rowSet) {
								rows = (TableRow[]) rowsByData.get(row);
								updateRowData(rows[0], rows[1], row,
										isNeedUpdateBaseCell);
							}
						} else {
							Set<RowData> rowSet = rowsByData.keySet();
							for (RowData row : rowSet) {
								rows = (TableRow[]) rowsByData.get(row);
								updateRowData(rows[0], rows[1], row,
										noNeedToUpdateCols);
							}
						}
					}
					break;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "handleMessage() " + "msg.what=" + msg.what + " "
						+ e.toString());
				e.printStackTrace();
			}
		}
	};

	private boolean sizeChangedFlag = false;

	public DataTable(Context context) {
		this(context, null);
	}

	public DataTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			if (attrs != null) {
				// The attribute ids are looked up by name at runtime. Their order in this array
				// defines the indexes 0 to 14 tested below, so reordering this array breaks the
				// attribute mapping.
				TypedArray typedArray = context.obtainStyledAttributes(attrs,
						new int[] {
								GlobalUtil.getResourcesID(res,
										"isAutoSelectedFirstRow", "attr"),
								GlobalUtil.getResourcesID(res,
										"showRowSeparator", "attr"),
								GlobalUtil.getResourcesID(res, "isRowCompact",
										"attr"),
								GlobalUtil.getResourcesID(res, "headerTitles",
										"attr"),
								GlobalUtil.getResourcesID(res, "colWidthArray",
										"attr"),
								GlobalUtil.getResourcesID(res,
										"baseColIndexArray", "attr"),
								GlobalUtil.getResourcesID(res, "headerFgColor",
										"attr"),
								GlobalUtil.getResourcesID(res,
										"headerFontSize", "attr"),
								GlobalUtil.getResourcesID(res, "dataFontSize",
										"attr"),
								GlobalUtil.getResourcesID(res, "headerBackgroud",
										"attr"),
								GlobalUtil.getResourcesID(res,
										"selectedRowBgColor", "attr"),
								GlobalUtil.getResourcesID(res,
										"unselectedOddRowBgColor", "attr"),
								GlobalUtil.getResourcesID(res,
										"unselectedEvenRowBgColor", "attr"),
								GlobalUtil.getResourcesID(res,
										"firstTableDataGravity", "attr"),
								GlobalUtil.getResourcesID(res,
										"secondTableDataGravity", "attr"), });
				int attrResId;
				int resId;
				for (int i = 0; i < typedArray.getIndexCount(); i++) {
					// Discern each atrribute especially.
					attrResId = typedArray.getIndex(i);
					// Holds -1 when the attribute is a literal value rather than a resource
					// reference. The branches below use it to pick between getResources() and a
					// direct read.
					resId = typedArray.getResourceId(attrResId, -1);
					if (attrResId == 1) {
						// showRowSeparator
						showRowSeparator = typedArray.getBoolean(attrResId,
								showRowSeparator);
					} else if (attrResId == 0) {
						// isAutoSelectedFirstRow
						isAutoSelectedFirstRow = typedArray.getBoolean(
								attrResId, isAutoSelectedFirstRow);
					} else if (attrResId == 2) {
						// isRowCompact
						isRowCompact = typedArray.getBoolean(attrResId,
								isRowCompact);
					} else if (attrResId == 3) {
						// headerTitles
						headerTitles = typedArray.getResources().getTextArray(
								resId);
					} else if (attrResId == 4) {
						// colWidthArray
						colWidthArray = typedArray.getResources().getIntArray(
								resId);
					} else if (attrResId == 5) {
						// baseColIndexArray
						baseColIndexArray = typedArray.getResources()
								.getIntArray(resId);
					} else if (attrResId == 6) {
						// headerFgColor
						if (resId != -1) {
							headerFgColor = typedArray.getResources().getColor(
									resId);
						} else {
							headerFgColor = typedArray.getColor(attrResId,
									headerFgColor);
						}
					} else if (attrResId == 10) {
						// selectedRowBgColor
						if (resId != -1) {
							selectedRowBgColor = typedArray.getResources()
									.getColor(resId);
						} else {
							selectedRowBgColor = typedArray.getColor(attrResId,
									selectedRowBgColor);
						}
					} else if (attrResId == 11) {
						// unselectedOddRowBgColor
						if (resId != -1) {
							unselectedOddRowBgColor = typedArray
									.getResources().getColor(resId);
						} else {
							unselectedOddRowBgColor = typedArray.getColor(
									attrResId, unselectedOddRowBgColor);
						}
					} else if (attrResId == 12) {
						// unselectedEvenRowBgColor
						if (resId != -1) {
							unselectedEvenRowBgColor = typedArray
									.getResources().getColor(resId);
						} else {
							unselectedEvenRowBgColor = typedArray.getColor(
									attrResId, unselectedEvenRowBgColor);
						}
					} else if (attrResId == 13) {
						// firstTableDataGravity
						firstTableDataGravity = typedArray.getInt(attrResId,
								firstTableDataGravity);
					} else if (attrResId == 14) {
						// secondTableDataGravity
						secondTableDataGravity = typedArray.getInt(attrResId,
								secondTableDataGravity);
					} else if (attrResId == 7) {
						// headerFontSize
						if (resId != -1) {
							headerFontSize = typedArray.getResources()
									.getDimension(resId);
						} else {
							headerFontSize = typedArray.getDimension(attrResId,
									headerFontSize);
						}
					} else if (attrResId == 8) {
						// dataFontSize
						if (resId != -1) {
							dataFontSize = typedArray.getResources()
									.getDimension(resId);
						} else {
							dataFontSize = typedArray.getDimension(attrResId,
									dataFontSize);
						}
					} else if (attrResId == 9) {
						// Stores the id as given. If the attribute is absent, the field stays 0
						// and is replaced by the default below.
						headerBgResouceId = resId;
					}
				}
				typedArray.recycle();
			}
			// 0 means no header background was configured.
			if (headerBgResouceId == 0) {
				headerBgResouceId = GlobalUtil.getResourcesID(res,
						"titlebackground", "drawable");
			}

			// The layout must provide every id looked up below. A missing id leaves a null field,
			// and the exception from using it is caught and only logged.
			LayoutInflater.from(context).inflate(
					GlobalUtil.getResourcesID(res, "data_table", "layout"),
					this, true);

			table1 = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
					"table1", "id"));
			table2 = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
					"table2", "id"));
			h_scrollView = (HorizontalScrollView) findViewById(GlobalUtil
					.getResourcesID(res, "h_scrollview", "id"));
			v_scrollView = (ScrollView) findViewById(GlobalUtil.getResourcesID(
					res, "v_scrollview", "id"));
			header_hscrollView = (HorizontalScrollView) findViewById(GlobalUtil
					.getResourcesID(res, "header_hscrollview", "id"));
			table_header1 = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "table_header1", "id"));
			table_header2 = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "table_header2", "id"));

			// The font size of a plain TextView, returned by the getters when no size is set.
			defaultFontSize = new TextView(context).getTextSize();

			// These functions will judge whether fontSize is set.
			// If true, these functions define row height, otherwise depend on
			// system's default font size.
			setHeaderFontSize(headerFontSize
					/ res.getDisplayMetrics().scaledDensity);
			// Must run after the attributes are read, because the cell height depends on
			// isRowCompact and the font size.
			setDataFontSize(dataFontSize / res.getDisplayMetrics().scaledDensity);

			// Both horizontal scroll views get listeners, so dragging either one moves the other.
			h_scrollView.setOnTouchListener(new HScrollOnTouchListener(
					h_scrollView));
			header_hscrollView
					.setOnTouchListener(new HScrollOnTouchListener(
							header_hscrollView));
			v_scrollView.setOnTouchListener(new VScrollOnTouchListener());
		} catch (Exception e) {
			Log.e(LOG_TAG, "DataTable(Context, AttributeSet)" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * When the height fills the parent, adds blank rows to fill the space
	 * below the data rows.
	 */
	private void adaptFillParentLayoutHeight() {
		// Only a FILL_PARENT height gets padded with blank rows. Any other height shows exactly
		// the data rows.
		if (getLayoutParams().height == ViewGroup.LayoutParams.FILL_PARENT) {
			int rowHeight = getRowHeight();
			int totalHeight = totalDataRows * rowHeight + getHeaderHeight();
			int restHeight = getMeasuredHeight() - totalHeight;
			if (restHeight > 0) {
				// Rounds up, so a partly visible row is also created. Example: rest 100 and row 30
				// give 3 + 1 = 4 blank rows.
				totalRows = restHeight / rowHeight;
				if (restHeight % rowHeight != 0) {
					totalRows++;
				}
				totalRows += totalDataRows;
			} else {
				totalRows = totalDataRows;
			}
		} else {
			totalRows = totalDataRows;
		}
	}

	/**
	 * When the width fills the parent, spreads the remaining width over the
	 * columns. Call this method before "parseData()".
	 */
	private void adaptFillParentLayoutWidth() {
		// Precondition: headerTitles is set. With a null colWidthArray, every column starts at
		// width 0 and gets an even share.
		if (getLayoutParams().width == ViewGroup.LayoutParams.FILL_PARENT) {
			if (headerTitles == null) {
				throw new IllegalArgumentException(
						"header titles has not been indicated");
			}
			if (colWidthArray == null) {
				colWidthArray = new int[headerTitles.length];
			}
			int totalColWidths = 0;
			for (int i = 0; i < colWidthArray.length; i++) {
				totalColWidths += colWidthArray[i];
			}
			// Each column uses headerRightMargin, and 2 more pixels are reserved for the whole
			// table.
			int sumWidths = totalColWidths + headerRightMargin
					* headerTitles.length + 2;
			int restWidth = getMeasuredWidth() - sumWidths;
			if (restWidth > 0) {
				// The remainder goes one pixel each to the leading columns. Example: rest 10 over
				// 3 columns gives 4, 3, 3.
				int restExtendWidth = restWidth % headerTitles.length;
				restWidth = restWidth / headerTitles.length;
				for (int i = 0; i < colWidthArray.length; i++) {
					colWidthArray[i] += restWidth;
					if (restExtendWidth > 0) {
						colWidthArray[i]++;
						restExtendWidth--;
					}
				}
			}
		}
	}

	/**
	 * Calculates the visible rows for a vertical scroll position. Used by the
	 * sliding checker and on the first layout.
	 * 
	 * @param scrollY
	 *            Current vertical scroll position of v_scrollView.
	 * @return A array which contains the info arrays.<br>
	 *         1.Visible row count in current page.<br>
	 *         2.First visible row's id in current page.<br>
	 *         3.Last visible row's id in current page.
	 */
	final int[] calulateVisibleRow(int scrollY) {
		int[] result = new int[3];
		if (v_scrollView != null) {
			int visibleRows;
			int startRow;
			int endRow;

			int totalHeight = getMeasuredHeight();
			int rowHeight = getRowHeight();
			int firstRowHeight = getHeaderHeight();

			// Uses integer division, so a partly scrolled-off row counts as the first visible row.
			startRow = scrollY / rowHeight;
			visibleRows = (totalHeight - firstRowHeight) / rowHeight;
			// A partial row at the bottom, or a scroll offset that is not row-aligned, adds one
			// visible row.
			if ((totalHeight - firstRowHeight) % rowHeight != 0
					|| scrollY % rowHeight != 0) {
				visibleRows++;
			}
			endRow = startRow + visibleRows - 1;

			// The end row is clamped to the built rows. startRow and visibleRows are not clamped.
			if (endRow > (totalRows - 1)) {
				endRow = totalRows - 1;
			} else if (endRow < 0) {
				endRow = 0;
			}

			result[0] = visibleRows;
			result[1] = startRow;
			result[2] = endRow;
		}
		return result;
	}

	/**
	 * Text color of a cell taken from cellColorArray, white if that array
	 * does not fit the table.
	 */
	private int getCellTextColor(int rowIndex, int colIndex) {
		int color = Color.WHITE;
		try {
			// Checks only the first row's width. Any other out-of-range access falls to the catch
			// and returns white.
			if (cellColorArray != null
					&& cellColorArray.length == totalDataRows
					&& cellColorArray[0].length == headerTitles.length) {
				color = cellColorArray[rowIndex][colIndex];
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getCellTextColor(int row, int col) "
					+ e.toString());
		}
		return color;
	}

	/**
	 * Returns white when rowId is out of range or the array size differs from totalDataRows.
	 */
	private int getFirstTableTextColorByRowId(int rowId) {
		if (rowId >= 0 && rowId < totalDataRows	&& firstTableRowColorArray != null &&
			firstTableRowColorArray.length == totalDataRows) {
			return firstTableRowColorArray[rowId];
		} else {
			return Color.WHITE;
		}
	}

	/**
	 * Measures the font height as descent minus top, rounded up, so the tallest glyphs fit in the
	 * cell.
	 */
	private int getFontHeight(float fontSize) {
		TextView textView = new TextView(getContext());
		textView.setTextSize(fontSize);
		Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
		return (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
	}

	private int getSecondTableTextColorByRowId(int rowId) {
		if (rowId >= 0 && rowId < totalDataRows	&& secondTableRowColorArray != null &&
			secondTableRowColorArray.length == totalDataRows) {
			return secondTableRowColorArray[rowId];
		} else {
			return Color.WHITE;
		}
	}

	/**
	 * Even ids, including row 0, use the "odd" color. This keeps the naming that users see as
	 * 1-based.
	 */
	private int getUnSelectedBgColor(int rowId) {
		if (rowId % 2 == 0) {
			return getUnselectedOddRowBgColor();
		} else {
			return getUnselectedEvenRowBgColor();
		}
	}

	/**
	 * Rebuilds every row of the fixed table. Row views get ids 0 to totalRows-1, and findViewById
	 * depends on these ids for selection and updates.
	 */
	final void initFirstTable() {
		table1.removeAllViews();
		if (firstHeaderTitles != null && firstTableCellWidthArray != null) {
			TableRow.LayoutParams contentParam = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (showRowSeparator) {
				contentParam.setMargins(0, 0, 0, cellBottomMargin);
			} else {
				contentParam.setMargins(0, 0, 0, 0);
			}

			int height = getDataCellHeight();
			for (int i = 0; i < totalRows; i++) {
				TableRow tableRow = new TableRow(getContext());
				tableRow.setId(i);
				// Auto-selection happens only when data exists, so an empty table never selects
				// row 0.
				if (i == 0 && isAutoSelectedFirstRow && firstCellValues != null
						&& firstCellValues.length > 0) {
					selectedRowId = 0;
					tableRow.setBackgroundColor(getSelectedRowBgColor());
				} else {
					tableRow.setBackgroundColor(getUnSelectedBgColor(tableRow
							.getId()));
				}
				// Only data rows react to touches. Blank padding rows cannot be selected.
				if (firstCellValues != null && i < firstCellValues.length) {
					tableRow.setOnTouchListener(new OnRowTouchListener());
				}

				for (int j = 0; j < firstHeaderTitles.length; j++) {
					final Cell cell;
					final TextView textView = new TextView(getContext());
					textView.setHeight(height);
					textView.setSingleLine(true);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					// Adds headerRightMargin so each data cell lines up with its header cell,
					// whose margin has the same width.
					textView.setWidth(firstTableCellWidthArray[j]
							+ headerRightMargin);
					textView.setPadding(0, dataCellVerticalPadding, 0,
							dataCellVerticalPadding);
					if (dataFontSize > 0) {
						textView.setTextSize(dataFontSize);
					}
					textView.setGravity(firstTableDataGravity);
					if (firstCellValues != null && i < firstCellValues.length
							&& j < firstCellValues[i].length) {
						cell = new Cell(i, j);
						if (clickableCells != null
								&& clickableCells.contains(cell)) {
							textView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (onCellClickListener != null) {
										onCellClickListener.onClick(textView,
												cell);
									}
								}
							});
							final int rowId = i;
							// Returns false, so the click listener still receives the event. The
							// highlight is cleared on release unless this row is the selected one.
							textView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										setCellBgAndFg(textView, cell, true);
										break;
									case MotionEvent.ACTION_CANCEL:
									case MotionEvent.ACTION_UP:
										if (selectedRowId != rowId) {
											setCellBgAndFg(textView, cell, false);
										}
										break;
									}
									return false;
								}
							});
						}
						if (paintBgColorBaseOnCell) {
							textView.setTextColor(getCellTextColor(i, j));
						} else {
							textView.setTextColor(getFirstTableTextColorByRowId(i));
						}
						if (cellStyleMap != null && cellStyleMap.containsKey(cell)) {
							if (cell.getRowId() == 0
									&& isAutoSelectedFirstRow) {
								setCellBgAndFg(textView, cell, true);
							} else {
								setCellBgAndFg(textView, cell, false);
							}
						}
						textView.setText(firstCellValues[i][j]);
					} else {
						// A space keeps the cell at its set height.
						textView.setText(" ");
					}
					tableRow.addView(textView, new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT, height));
				}
				table1.addView(tableRow, contentParam);
			}
		}
	}

	/** Builds the header row of the first table. */
	final void initFirstTableHeader() {
		table_header1.removeAllViews();
		if (firstHeaderTitles != null && firstHeaderTitles.length > 0) {
			TableRow.LayoutParams contentParam = new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			if (showRowSeparator) {
				contentParam.setMargins(0, 0, headerRightMargin,
						cellBottomMargin);
			} else {
				contentParam.setMargins(0, 0, headerRightMargin, 0);
			}
			TableRow tableRow = new TableRow(getContext());
			for (int i = 0; i < firstHeaderTitles.length; i++) {
				CharSequence headerTitle = firstHeaderTitles[i];
				TextView textView = new TextView(getContext());
				textView.setText(headerTitle);
				textView.setTextColor(headerFgColor);
				textView.setWidth(firstTableCellWidthArray[i]);
				textView.setPadding(0, headerCellVerticalPadding, 0,
						headerCellVerticalPadding);
				if (headerFontSize > 0) {
					textView.setTextSize(headerFontSize);
				}
				textView.setHeight(headerCellHeight);
				textView.setGravity(firstTableDataGravity);
				// Both branches set the same resource. This includes 0, which clears the
				// background.
				switch (headerBgResouceId) {
				case 0:
				default:
					textView.setBackgroundResource(headerBgResouceId);
					break;
				}
				tableRow.addView(textView, contentParam);
			}
			table_header1.addView(tableRow);
		}
	}

	/** Builds the rows of the second table. */
	final void initSecondTable() {
		// Mirrors initFirstTable, but column indexes in each Cell are offset by the first table's
		// column count.
		table2.removeAllViews();
		if (secondHeaderTitles != null && secondTableCellWidthArray != null) {
			TableRow.LayoutParams contentParam = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (showRowSeparator) {
				contentParam.setMargins(0, 0, 0, cellBottomMargin);
			} else {
				contentParam.setMargins(0, 0, 0, 0);
			}

			int height = getDataCellHeight();
			for (int i = 0; i < totalRows; i++) {
				TableRow tableRow = new TableRow(getContext());
				tableRow.setId(i);
				if (i == 0 && isAutoSelectedFirstRow
						&& secondCellValues != null
						&& secondCellValues.length > 0) {
					selectedRowId = 0;
					tableRow.setBackgroundColor(getSelectedRowBgColor());
				} else {
					tableRow.setBackgroundColor(getUnSelectedBgColor(tableRow
							.getId()));
				}
				if (secondCellValues != null && i < secondCellValues.length) {
					tableRow.setOnTouchListener(new OnRowTouchListener());
				}

				for (int j = 0; j < secondHeaderTitles.length; j++) {
					final Cell cell;
					final TextView textView = new TextView(getContext());
					textView.setHeight(height);
					textView.setSingleLine(true);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					textView.setWidth(secondTableCellWidthArray[j]
							+ headerRightMargin);
					textView.setPadding(0, dataCellVerticalPadding, 0,
							dataCellVerticalPadding);
					if (dataFontSize > 0) {
						textView.setTextSize(dataFontSize);
					}
					textView.setGravity(secondTableDataGravity);
					if (secondCellValues != null && i < secondCellValues.length
							&& j < secondCellValues[i].length) {
						// This reads firstHeaderTitles.length without a null check, and parseData
						// always leaves the array non-null.
						cell = new Cell(i, firstHeaderTitles.length + j);
						if (clickableCells != null
								&& clickableCells.contains(cell)) {
							textView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (onCellClickListener != null) {
										onCellClickListener.onClick(textView,
												cell);
									}
								}
							});
							final int rowId = i;
							textView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										setCellBgAndFg(textView, cell, true);
										break;
									case MotionEvent.ACTION_CANCEL:
									case MotionEvent.ACTION_UP:
										if (selectedRowId != rowId) {
											setCellBgAndFg(textView, cell, false);
										}
										break;
									}
									return false;
								}
							});
						}
						if (paintBgColorBaseOnCell) {
							int firstHeaderLen = 0;
							if (firstHeaderTitles != null) {
								firstHeaderLen = firstHeaderTitles.length;
							}
							// Computes a color column that matches the Cell index above.
							// Example: with 2 base columns, j=0 gives 2.
							int colIndex = firstHeaderLen == 0 ? j
									: (firstHeaderLen + j);
							textView.setTextColor(getCellTextColor(i, colIndex));
						} else {
							textView.setTextColor(getSecondTableTextColorByRowId(i));
						}
						if (cellStyleMap != null && cellStyleMap.containsKey(cell)) {
							if (cell.getRowId() == 0
									&& isAutoSelectedFirstRow) {
								setCellBgAndFg(textView, cell, true);
							} else {
								setCellBgAndFg(textView, cell, false);
							}
						}
						textView.setText(secondCellValues[i][j]);
					} else {
						textView.setText(" ");
					}
					tableRow.addView(textView, new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT, height));
				}
				table2.addView(tableRow, contentParam);
			}
		}
	}

	/** Builds the header row of the second table. */
	final void initSecondTableHeader() {
		table_header2.removeAllViews();
		if (secondHeaderTitles != null && secondHeaderTitles.length > 0) {
			TableRow.LayoutParams contentParam = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (showRowSeparator) {
				contentParam.setMargins(0, 0, headerRightMargin,
						cellBottomMargin);
			} else {
				contentParam.setMargins(0, 0, headerRightMargin, 0);
			}
			TableRow tableRow = new TableRow(getContext());
			for (int i = 0; i < secondHeaderTitles.length; i++) {
				CharSequence headerTitle = secondHeaderTitles[i];
				TextView textView = new TextView(getContext());
				textView.setWidth(secondTableCellWidthArray[i]);
				textView.setText(headerTitle);
				textView.setTextColor(headerFgColor);
				textView.setPadding(0, headerCellVerticalPadding, 0,
						headerCellVerticalPadding);
				if (headerFontSize > 0) {
					textView.setTextSize(headerFontSize);
				}
				textView.setHeight(headerCellHeight);
				switch (headerBgResouceId) {
				case 0:
				default:
					textView.setBackgroundResource(headerBgResouceId);
					break;
				}
				textView.setGravity(secondTableDataGravity);
				tableRow.addView(textView, contentParam);
			}
			table_header2.addView(tableRow);
		}
	}

	/**
	 * Judge whether the needed integer is contained in a array.
	 * 
	 * @param ints
	 *            The source array you want to judge.
	 * @param intToFind
	 *            The integer represented the cell index.
	 * @return whether or not the array has contained in it.
	 */
	private boolean isContained(int[] ints, int intToFind) {
		boolean isContained = false;
		for (int i = 0; i < ints.length; i++) {
			if (ints[i] == intToFind) {
				isContained = true;
				break;
			}
		}
		return isContained;
	}

	/**
	 * Row on click event.
	 * 
	 * @param rowId
	 *            The row which been clicked.
	 */
	final void onRowClick(int rowId) {
		if (onRowClickListener != null) {
			onRowClickListener.onRowClick(rowId);
		}
	}

	/**
	 * Splits the header titles, column widths and cell values into the first
	 * table (base columns) and the second table. Call this function after
	 * "adaptFillParentLayoutWidth()".
	 * 
	 * @see #parseMultiRowData(int[], CharSequence[][])
	 * @see #parseRowData(int, CharSequence[])
	 */
	private void parseData() {
		if (headerTitles == null) {
			throw new IllegalArgumentException(
					"header titles has not been indicated");
		}
		int firstTableCellsCount = 0;
		int secondTableCellsCount = headerTitles.length;
		if (baseColIndexArray != null && baseColIndexArray.length != 0) {
			secondTableCellsCount -= baseColIndexArray.length;
			firstTableCellsCount = baseColIndexArray.length;
		}
		firstTableCellWidthArray = new int[firstTableCellsCount];
		secondTableCellWidthArray = new int[secondTableCellsCount];
		firstHeaderTitles = new CharSequence[firstTableCellsCount];
		secondHeaderTitles = new CharSequence[secondTableCellsCount];
		if (cellValues != null) {
			// Each data row must have at least headerTitles.length values, or the copy below
			// throws.
			firstCellValues = new CharSequence[cellValues.length][firstTableCellsCount];
			secondCellValues = new CharSequence[cellValues.length][secondTableCellsCount];
		} else {
			firstCellValues = null;
			secondCellValues = null;
		}
		int indexForFirstTable = 0, indexForSecondTable = 0;
		boolean canBeAddedToFirstTable;
		for (int i = 0; i < headerTitles.length; i++) {
			canBeAddedToFirstTable = false;
			if (baseColIndexArray != null) {
				for (int m = 0; m < baseColIndexArray.length; m++) {
					if (i == baseColIndexArray[m]) {
						canBeAddedToFirstTable = true;
						break;
					}
				}
			}
			if (canBeAddedToFirstTable) {
				firstTableCellWidthArray[indexForFirstTable] = colWidthArray[i];
				firstHeaderTitles[indexForFirstTable] = headerTitles[i];
				if (firstCellValues != null) {
					for (int j = 0; j < firstCellValues.length; j++) {
						firstCellValues[j][indexForFirstTable] = cellValues[j][i];
					}
				}
				indexForFirstTable++;
			} else {
				secondTableCellWidthArray[indexForSecondTable] = colWidthArray[i];
				secondHeaderTitles[indexForSecondTable] = headerTitles[i];
				if (secondCellValues != null) {
					for (int j = 0; j < secondCellValues.length; j++) {
						secondCellValues[j][indexForSecondTable] = cellValues[j][i];
					}
				}
				indexForSecondTable++;
			}
		}
	}

	/**
	 * Splits the values of several rows, called from the worker threads.
	 * Returns null if the arrays are null or differ in length.
	 * 
	 * @see #parseData()
	 * @see #parseRowData(int, CharSequence[])
	 * @see #updateMultiRowData(int[], CharSequence[][], boolean)
	 * @see #updateMultiRowData(int[], CharSequence[][], int[])
	 * @param rowIds
	 *            The rows you want to update, one per entry of multiRowValues.
	 * @param multiRowValues
	 *            The full values of each row, as in "valuesFullRow".
	 */
	final RowData[] parseMultiRowData(int[] rowIds,
			CharSequence[][] multiRowValues) {
		RowData[] multiRowData = null;
		if (rowIds != null && multiRowValues != null
				&& rowIds.length == multiRowValues.length) {
			multiRowData = new RowData[rowIds.length];
			for (int i = 0; i < multiRowValues.length; i++) {
				multiRowData[i] = parseRowData(rowIds[i], multiRowValues[i]);
			}
		}
		return multiRowData;
	}

	/**
	 * Splits the full values of a row into the parts of the first and the
	 * second table, called from the worker threads. Returns null if the values
	 * do not fit the header titles.
	 * 
	 * @see #parseData()
	 * @see #parseMultiRowData(int[], CharSequence[][])
	 * @see #updateRowData(int, CharSequence[], boolean)
	 * @see #updateRowData(int, CharSequence[], int[])
	 * @param rowId
	 *            The row you want to updating it.
	 * @param valuesFullRow
	 *            All of the data of current row. The size of this array must be
	 *            as same as the header titles.
	 */
	final RowData parseRowData(int rowId, CharSequence[] valuesFullRow) {
		RowData data = null;
		if (valuesFullRow != null && headerTitles != null
				&& headerTitles.length == valuesFullRow.length
				&& secondHeaderTitles != null) {
			// Takes this branch when base columns exist. If base columns exist but
			// firstHeaderTitles is still null, no branch applies and null is returned.
			if (firstHeaderTitles != null && baseColIndexArray != null
					&& baseColIndexArray.length > 0) {
				data = new RowData(rowId);
				data.firstTableRowData = new CharSequence[firstHeaderTitles.length];
				data.secondTableRowData = new CharSequence[secondHeaderTitles.length];
				int indexForFirstTable = 0, indexForSecondTable = 0;
				boolean canBeAddedToFirstTable;
				for (int i = 0; i < valuesFullRow.length; i++) {
					canBeAddedToFirstTable = false;
					for (int m = 0; m < baseColIndexArray.length; m++) {
						if (i == baseColIndexArray[m]) {
							canBeAddedToFirstTable = true;
							break;
						}
					}
					if (canBeAddedToFirstTable) {
						data.firstTableRowData[indexForFirstTable++] = valuesFullRow[i];
					} else {
						data.secondTableRowData[indexForSecondTable++] = valuesFullRow[i];
					}
				}
			} else if (baseColIndexArray == null || baseColIndexArray.length == 0) {
				data = new RowData(rowId);
				data.firstTableRowData = new CharSequence[0];
				data.secondTableRowData = new CharSequence[headerTitles.length];
				for (int i = 0; i < valuesFullRow.length; i++) {
					data.secondTableRowData[i] = valuesFullRow[i];
				}
			}
		}
		return data;
	}

	/** Resume the selected row cells. */
	private void resumeSelectedRowStyle() {
		View tableRow;
		TextView textView;
		// Restores the old row using the current selectedRowId. Callers must therefore call this
		// before changing selectedRowId.
		if (selectedRowId >= 0) {
			tableRow = table1.findViewById(selectedRowId);
			if (tableRow != null && tableRow instanceof TableRow) {
				TableRow selectedRow = (TableRow) tableRow;
				selectedRow.setBackgroundColor(getUnSelectedBgColor(selectedRowId));
				for (int i = 0; i < selectedRow.getChildCount(); i++) {
					// Uses the full column index, matching the keys in cellStyleMap.
					Cell cellInfo = new Cell(selectedRowId, i);
					textView = (TextView) selectedRow.getChildAt(i);
					setCellBgAndFg(textView, cellInfo, false);
				}
			}

			tableRow = table2.findViewById(selectedRowId);
			if (tableRow != null && tableRow instanceof TableRow) {
				TableRow selectedRow = (TableRow) tableRow;
				selectedRow.setBackgroundColor(getUnSelectedBgColor(selectedRowId));
				for (int i = 0; i < selectedRow.getChildCount(); i++) {
					Cell cellInfo = new Cell(selectedRowId, firstHeaderTitles.length + i);
					textView = (TextView) selectedRow.getChildAt(i);
					setCellBgAndFg(textView, cellInfo, false);
				}
			}
		}
	}

	/**
	 * Applies the style of the cell from cellStyleMap for the selected or the
	 * unselected state.
	 * 
	 * @return whether a background has been set.
	 * @see #resumeSelectedRowStyle()
	 * @see #setSelectedRow(int)
	 */
	final boolean setCellBgAndFg(TextView textView, Cell cellInfo,
			boolean isSelectedState) {
		boolean isKeyExisted = false;
		if (cellStyleMap != null) {
			CellStyle cellStyle = (CellStyle) cellStyleMap.get(cellInfo);
			if (cellStyle != null) {
				if (cellStyle.isSupportFgColorChange()) {
					if (isSelectedState) {
						textView.setTextColor(cellStyle.getSelectedFgColor());
					} else {
						textView.setTextColor(cellStyle.getUnselectedFgColor());
					}
				}
				Drawable bgDrawable = null;
				if (isSelectedState) {
					bgDrawable = cellStyle.getSelectedBgDrawable();
				} else {
					bgDrawable = cellStyle.getUnselectedBgDrawable();
				}
				if (bgDrawable != null) {
					textView.setBackgroundDrawable(bgDrawable);
					isKeyExisted = true;
				} else {
					if (isSelectedState) {
						int selectedBgResId = cellStyle.getSelectedBgResId();
						// NONE_BG_RES_ID (-1) means no background was set for that state.
						if (selectedBgResId != CellStyle.NONE_BG_RES_ID) {
							textView.setBackgroundResource(selectedBgResId);
							isKeyExisted = true;
						}
					} else {
						int unselectedBgResId = cellStyle.getUnselectedBgResId();
						if (unselectedBgResId != CellStyle.NONE_BG_RES_ID) {
							textView.setBackgroundResource(unselectedBgResId);
							isKeyExisted = true;
						}
					}
				}
			}
		}
		return isKeyExisted;
	}

	/**
	 * Scrolls the other horizontal scroll view to the x position of the given
	 * one.
	 * 
	 * @param scrollView
	 *            Either "h_scrollView" or "header_hscrollView".
	 */
	final void synchronizeHScrollViews(HorizontalScrollView scrollView) {
		// The view passed in is the source, and the other view is moved to its x position.
		if (scrollView == h_scrollView) {
			int scrollViewPointX = h_scrollView.getScrollX();
			header_hscrollView.scrollTo(scrollViewPointX, header_hscrollView
					.getScrollY());
		} else {
			int scrollViewPointX = header_hscrollView.getScrollX();
			h_scrollView.scrollTo(scrollViewPointX, h_scrollView.getScrollY());
		}
	}

	/**
	 * Must be called on the UI thread. Writes the parsed row data into the
	 * given rows. If a row's id differs from the "rowId" of the data, that row
	 * is left unchanged.
	 * 
	 * @see #updateRowData(int, CharSequence[])
	 * @see #updateRowData(int, CharSequence[], int[])
	 * @param isUpdateBaseCell
	 *            Whether the cells of the first table are updated.
	 */
	private void updateRowData(final TableRow firstTableRow,
			final TableRow secondTableRow, final RowData updatedRowData,
			boolean isUpdateBaseCell) {
		try {
			if (updatedRowData != null && headerTitles != null) {
				View cell;
				int rowId = updatedRowData.rowId;
				// The id check drops stale rows, for example ones replaced by a rebuild after they
				// were looked up.
				if (isUpdateBaseCell && firstTableRow != null
						&& firstTableRow.getId() == rowId
						&& updatedRowData.firstTableRowData != null) {
					// The text is set before the row color. This replaces any foreground color
					// that a cell style set.
					for (int i = 0; i < updatedRowData.firstTableRowData.length; i++) {
						cell = firstTableRow.getChildAt(i);
						if (cell instanceof TextView) {
							TextView textView = (TextView) cell;
							textView.setText(updatedRowData.firstTableRowData[i]);
							textView.setTextColor(getFirstTableTextColorByRowId(rowId));
						}
					}
				}
				if (secondTableRow != null && secondTableRow.getId() == rowId
						&& updatedRowData.secondTableRowData != null) {
					for (int i = 0; i < updatedRowData.secondTableRowData.length; i++) {
						cell = secondTableRow.getChildAt(i);
						if (cell instanceof TextView) {
							TextView textView = (TextView) cell;
							textView.setText(updatedRowData.secondTableRowData[i]);
							textView.setTextColor(getSecondTableTextColorByRowId(rowId));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "updateRowData()" + e.toString());
		}
	}

	/**
	 * Like the method above, but skips the columns listed in
	 * "noNeedToUpdateCellIndexes".
	 * 
	 * @see #updateRowData(int, CharSequence[], int[])
	 */
	private void updateRowData(TableRow tableRow1, TableRow tableRow2,
			RowData rowData, int[] noNeedToUpdateCellIndexes) {
		try {
			if (rowData != null && headerTitles != null) {
				View cell;
				int rowId = rowData.rowId;
				if (tableRow1 != null && tableRow1.getId() == rowId
						&& rowData.firstTableRowData != null) {
					for (int i = 0; i < rowData.firstTableRowData.length; i++) {
						cell = tableRow1.getChildAt(i);
						if (cell instanceof TextView
								&& !isContained(noNeedToUpdateCellIndexes, i)) {
							TextView textView = (TextView) cell;
							textView.setText(rowData.firstTableRowData[i]);
							textView.setTextColor(getFirstTableTextColorByRowId(rowId));
						}
					}
				}
				if (tableRow2 != null && tableRow2.getId() == rowId
						&& rowData.secondTableRowData != null) {
					for (int i = 0; i < rowData.secondTableRowData.length; i++) {
						cell = tableRow2.getChildAt(i);
						if (cell instanceof TextView
								&& !isContained(noNeedToUpdateCellIndexes,
										firstHeaderTitles.length + i)) {
							TextView textView = (TextView) cell;
							textView.setText(rowData.secondTableRowData[i]);
							textView.setTextColor(getSecondTableTextColorByRowId(rowId));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "updateRowData()" + e.toString());
		}
	}

	public int[] getBaseColIndexArray() {
		return baseColIndexArray;
	}

	public int[][] getCellColorArray() {
		return cellColorArray;
	}

	public Map getCellStyleMap() {
		return cellStyleMap;
	}

	public CharSequence[][] getCellValues() {
		return cellValues;
	}

	public List getClickableCells() {
		return clickableCells;
	}

	public int[] getColWidthArray() {
		return colWidthArray;
	}

	public int getDataCellHeight() {
		return dataCellHeight;
	}

	public float getDataFontSize() {
		if (dataFontSize <= 0) {
			return defaultFontSize;
		} else {
			return dataFontSize;
		}
	}

	public int getFirstTableDataGravity() {
		return firstTableDataGravity;
	}

	public int[] getFirstTableRowColorArray() {
		return firstTableRowColorArray;
	}

	public int getHeaderBgResouceId() {
		return headerBgResouceId;
	}

	public int getHeaderFgColor() {
		return headerFgColor;
	}

	public float getHeaderFontSize() {
		if (headerFontSize <= 0) {
			return defaultFontSize;
		} else {
			return headerFontSize;
		}
	}

	/**
	 * Always includes cellBottomMargin, even when separators are off.
	 */
	public int getHeaderHeight() {
		return headerCellHeight + cellBottomMargin;
	}

	public CharSequence[] getHeaderTitles() {
		return headerTitles;
	}

	/**
	 * Matches the row layout margins: the separator gap counts only when it is shown.
	 */
	public int getRowHeight() {
		if (showRowSeparator) {
			return dataCellHeight + cellBottomMargin;
		}
		return dataCellHeight;
	}

	public int getSecondTableDataGravity() {
		return secondTableDataGravity;
	}

	public int[] getSecondTableRowColorArray() {
		return secondTableRowColorArray;
	}

	public int getSelectedRowBgColor() {
		return selectedRowBgColor;
	}

	public int getSelectedRowId() {
		return selectedRowId;
	}

	public int getTotalDataRows() {
		return totalDataRows;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public int getUnselectedEvenRowBgColor() {
		return unselectedEvenRowBgColor;
	}

	public int getUnselectedOddRowBgColor() {
		return unselectedOddRowBgColor;
	}

	/**
	 * With useHandler true, the view work is posted in the order headers then bodies. This is
	 * required when the call does not come from the UI thread.
	 */
	public void initUI(boolean useHandler) {
		Log.d(LOG_TAG, "initUI(" + useHandler + ")!!" + " Width:"
				+ getMeasuredWidth() + " Height:" + getMeasuredHeight());
		try {
			if (cellValues != null) {
				totalDataRows = cellValues.length;
			} else {
				selectedRowId = -1;
				totalDataRows = 0;
			}
			// Height must be computed before width, and width before parseData. parseData copies
			// colWidthArray, so widening it afterwards would have no effect.
			adaptFillParentLayoutHeight();
			adaptFillParentLayoutWidth();
			parseData();
			if (useHandler) {
				uiHandler.sendEmptyMessage(MSG_INIT_FIRST_TABLE_HEADER);
				uiHandler.sendEmptyMessage(MSG_INIT_SECOND_TABLE_HEADER);
				uiHandler.sendEmptyMessage(MSG_INIT_FIRST_TABLE);
				uiHandler.sendEmptyMessage(MSG_INIT_SECOND_TABLE);
			} else {
				initFirstTableHeader();
				initSecondTableHeader();
				initFirstTable();
				initSecondTable();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "initUI() " + e.toString());
			e.printStackTrace();
		}
	}

	public boolean isAutoSelectedFirstRow() {
		return isAutoSelectedFirstRow;
	}

	public boolean isPaintBgColorBaseOnCell() {
		return paintBgColorBaseOnCell;
	}

	public boolean isRowCompact() {
		return isRowCompact;
	}

	public boolean isShowRowSeparator() {
		return showRowSeparator;
	}

	/**
	 * The table builds itself once, on the first layout. Data set later needs an explicit call to
	 * initUI.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!sizeChangedFlag) {
			initUI(true);
			// Reports the rows visible at scroll position 0.
			int[] info = calulateVisibleRow(0);
			if (onFirstLayoutListener != null) {
				onFirstLayoutListener.onFirstLayout(info[0], info[1], info[2]);
			}
			sizeChangedFlag = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Called after the selected row has changed. A row id of -1 means that no
	 * row is selected.
	 */
	protected void onSelectedRowChanged(int oldRowId, int newRowId) {
	}

	public void setAutoSelectedFirstRow(boolean isAutoSelectedFirstRow) {
		this.isAutoSelectedFirstRow = isAutoSelectedFirstRow;
	}

	public void setBaseColIndexArray(int[] baseColIndexArray) {
		this.baseColIndexArray = baseColIndexArray;
	}

	public void setCellColorArray(int[][] cellColorArray) {
		this.cellColorArray = cellColorArray;
	}

	public void setCellStyleMap(Map cellStyleMap) {
		this.cellStyleMap = cellStyleMap;
	}

	public void setCellValues(CharSequence[][] cellValues) {
		this.cellValues = cellValues;
	}

	public void setClickableCells(List clickableCells) {
		this.clickableCells = clickableCells;
	}

	public void setColWidthArray(int[] colWidthArray) {
		this.colWidthArray = colWidthArray;
	}

	public void setData(CharSequence[] headerTitles, int[] colWidthArray,
			int[] baseColIndexArray) {
		setData(headerTitles, colWidthArray, baseColIndexArray, null);
	}

	public void setData(CharSequence[] headerTitles, int[] colWidthArray,
			int[] baseColIndexArray, CharSequence[][] cellValues) {
		this.headerTitles = headerTitles;
		this.colWidthArray = colWidthArray;
		this.baseColIndexArray = baseColIndexArray;
		this.cellValues = cellValues;
	}

	/**
	 * Row height is the font height plus padding on both sides. Example: font 20 gives padding 10
	 * (or 5 when compact) and a height of 40 (or 30).
	 */
	public void setDataFontSize(float dataFontSize) {
		if (dataFontSize > 0) {
			this.dataFontSize = dataFontSize;
			int fontHeight = getFontHeight(dataFontSize);
			// isRowCompact must be set before this call, because changing it later does not
			// recompute the height.
			if (isRowCompact) {
				dataCellVerticalPadding = fontHeight >> 2;
			} else {
				dataCellVerticalPadding = fontHeight >> 1;
			}
			// A later change takes effect only after initUI rebuilds the rows.
			this.dataCellHeight = fontHeight + dataCellVerticalPadding * 2;
		} else {
			TextView textView = new TextView(getContext());
			Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
			int fontHeight = (int) Math.ceil(fontMetrics.descent
					- fontMetrics.top);
			if (isRowCompact) {
				dataCellVerticalPadding = fontHeight >> 2;
			} else {
				dataCellVerticalPadding = fontHeight >> 1;
			}
			this.dataCellHeight = fontHeight + dataCellVerticalPadding * 2;
		}
	}

	public void setFirstTableDataGravity(int firstTableDataGravity) {
		this.firstTableDataGravity = firstTableDataGravity;
	}

	public void setFirstTableRowColorArray(int[] firstTableDataColorArray) {
		this.firstTableRowColorArray = firstTableDataColorArray;
	}

	public void setHeaderBgResouceId(int headerBgResouceId) {
		this.headerBgResouceId = headerBgResouceId;
	}

	public void setHeaderFgColor(int headerFgColor) {
		this.headerFgColor = headerFgColor;
	}

	/**
	 * Same rule as setDataFontSize, applied to the header height and padding.
	 */
	public void setHeaderFontSize(float headerFontSize) {
		if (headerFontSize > 0) {
			this.headerFontSize = headerFontSize;
			int fontHeight = getFontHeight(headerFontSize);
			if (isRowCompact) {
				headerCellVerticalPadding = fontHeight >> 2;
			} else {
				headerCellVerticalPadding = fontHeight >> 1;
			}
			this.headerCellHeight = fontHeight + headerCellVerticalPadding * 2;
		} else {
			TextView textView = new TextView(getContext());
			Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
			int fontHeight = (int) Math.ceil(fontMetrics.descent
					- fontMetrics.top);
			if (isRowCompact) {
				headerCellVerticalPadding = fontHeight >> 2;
			} else {
				headerCellVerticalPadding = fontHeight >> 1;
			}
			this.headerCellHeight = fontHeight + headerCellVerticalPadding * 2;
		}
	}

	public void setHeaderTitles(CharSequence[] headerTitles) {
		this.headerTitles = headerTitles;
	}

	public void setOnCellClickListener(
			OnCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}

	public void setOnFirstLayoutListener(
			OnFirstLayoutListener onFirstLayoutListener) {
		this.onFirstLayoutListener = onFirstLayoutListener;
	}

	public void setOnRowClickListener(
			OnRowClickListener onRowClickListener) {
		this.onRowClickListener = onRowClickListener;
	}

	public void setOnVScrollSlideListener(
			OnVScrollSlideListener onVScrollSlideFinishedListener) {
		this.vScrollSlideListener = onVScrollSlideFinishedListener;
	}

	public void setPaintBgColorBaseOnCell(boolean paintBgColorBaseOnCell) {
		this.paintBgColorBaseOnCell = paintBgColorBaseOnCell;
	}

	public void setRowCompact(boolean isRowCompact) {
		this.isRowCompact = isRowCompact;
	}

	public void setSecondTableDataGravity(int secondTableDataGravity) {
		this.secondTableDataGravity = secondTableDataGravity;
	}

	public void setSecondTableRowColorArray(int[] secondTableDataColorArray) {
		this.secondTableRowColorArray = secondTableDataColorArray;
	}

	/**
	 * Specify the selected row style.
	 * 
	 * @param selectedRow
	 *            Select item row, ensuring that the id should be greater than
	 *            -1 and less than totalDataRows.
	 *            -1 clears the selection.
	 */
	public final void setSelectedRow(int selectedRow) {
		int previousRowId = selectedRowId;
		// The request is ignored if it is out of range or is the current selection.
		if (selectedRow >= -1 && selectedRow <= totalDataRows - 1
				&& selectedRow != selectedRowId) {
			if(selectedRow == -1){
				/* reset table */
				resumeSelectedRowStyle();		
				selectedRowId = -1;
				onSelectedRowChanged(previousRowId, -1);
			}else {
				int colIndex;
				TextView textView;
				final View tableRow1;
				final View tableRow2;
				Cell cell;
	
				tableRow1 = table1.findViewById(selectedRow);
				tableRow2 = table2.findViewById(selectedRow);
				// Both tables must contain the row. Otherwise nothing changes and no callback
				// fires.
				if (tableRow1 != null && tableRow1 instanceof TableRow
						&& tableRow2 != null && tableRow2 instanceof TableRow) {
					TableRow selectedRow1 = (TableRow) tableRow1;
					selectedRow1.setBackgroundColor(getSelectedRowBgColor());
					for (colIndex = 0; colIndex < selectedRow1.getChildCount(); colIndex++) {
						cell = new Cell(selectedRow, colIndex);
						textView = (TextView) selectedRow1.getChildAt(colIndex);
						setCellBgAndFg(textView, cell, true);
					}
					TableRow selectedRow2 = (TableRow) tableRow2;
					selectedRow2.setBackgroundColor(getSelectedRowBgColor());
					for (colIndex = 0; colIndex < selectedRow2.getChildCount(); colIndex++) {
						cell = new Cell(selectedRow, firstHeaderTitles.length
								+ colIndex);
						textView = (TextView) selectedRow2.getChildAt(colIndex);
						setCellBgAndFg(textView, cell, true);
					}
	
					/* Restore the style of the previously selected row */
					resumeSelectedRowStyle();
					selectedRowId = selectedRow;
					onSelectedRowChanged(previousRowId, selectedRow);
				}
			}
		}
	}

	public void setSelectedRowBgColor(int selectedRowBgColor) {
		this.selectedRowBgColor = selectedRowBgColor;
	}

	public void setShowRowSeparator(boolean showRowSeparator) {
		this.showRowSeparator = showRowSeparator;
	}

	public void setUnselectedEvenRowBgColor(int unselectedEvenRowBgColor) {
		this.unselectedEvenRowBgColor = unselectedEvenRowBgColor;
	}

	public void setUnselectedOddRowBgColor(int unselectedOddRowBgColor) {
		this.unselectedOddRowBgColor = unselectedOddRowBgColor;
	}

	/**
	 * Same as updateMultiRowData(rowIds, multiRowValues, true).
	 * 
	 * @see #updateMultiRowData(int[], CharSequence[][], boolean)
	 */
	public void updateMultiRowData(int[] rowIds, CharSequence[][] multiRowValues) {
		updateMultiRowData(rowIds, multiRowValues, true);
	}

	/**
	 * Updates several rows. The data is parsed on a worker thread and the
	 * views are updated on the UI thread.
	 * 
	 * @see #updateRowData(int, CharSequence[], boolean)
	 * @see #updateRowData(int, CharSequence[], int[])
	 * @param rowIds
	 *            The integer array which represents the rows you want to update.
	 *            Each entry belongs to the entry of multiRowValues at the same index.
	 * @param multiRowValues
	 *            The rows's total data needed to updated.
	 * @param isNeedUpdateBaseCell
	 *            Whether the base table cell will be update.
	 */
	public void updateMultiRowData(final int[] rowIds,
			final CharSequence[][] multiRowValues, final boolean isNeedUpdateBaseCell) {
		// Parsing happens off the UI thread, and every view change goes through uiHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RowData[] rowDatas = parseMultiRowData(rowIds,
						multiRowValues);
				Map rowsByData = new HashMap();
				if (rowDatas != null) {
					/* Directly update the final data to be needed to display. */
					TableRow[] rows;
					int rowId;
					RowData data;
					View tableRow;
					for (int i = 0; i < rowDatas.length; i++) {
						rows = new TableRow[2];
						data = rowDatas[i];
						if (data != null) {
							try {
								rowId = data.rowId;
								if (isNeedUpdateBaseCell) {
									tableRow = table1.findViewById(rowId);
									if (tableRow != null
											&& tableRow instanceof TableRow) {
										rows[0] = (TableRow) tableRow;
									}
								}
								tableRow = table2.findViewById(rowId);
								if (tableRow != null
										&& tableRow instanceof TableRow) {
									rows[1] = (TableRow) tableRow;
								}
								// The same growing map is posted once for each row, so the UI
								// thread may update a row more than once.
								rowsByData.put(data, rows);
								Bundle bundle = new Bundle();
								bundle.putBoolean("isNeedUpdateBaseCell",
										isNeedUpdateBaseCell);
								/*
								 * Construct a message object and assign the
								 * map of rows to it.
								 */
								Message msg = new Message();
								msg.setData(bundle);
								msg.obj = rowsByData;
								msg.what = MSG_UPDATE_MULTI_ROWS_DATA;
								uiHandler.sendMessage(msg);
							} catch (Exception e) {
								Log.e(LOG_TAG, "updateMultiRowData(int[], CharSequence[][], boolean) "
												+ "Inner Thread:"
												+ e.toString());
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Updates several rows, but leaves the listed columns unchanged.
	 * 
	 * @see #updateMultiRowData(int[], CharSequence[][], boolean)
	 * @param noNeedToUpdateCols
	 *            The indexes of the cell which don't need to update.
	 */
	public void updateMultiRowData(final int[] rowIds,
			final CharSequence[][] multiRowValues,
			final int[] noNeedToUpdateCols) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RowData[] allRowData = parseMultiRowData(rowIds,
						multiRowValues);
				Map rowsByData = new HashMap();
				if (allRowData != null) {
					/* Directly update the final data to be needed to display. */
					TableRow[] rows;
					int rowId;
					RowData data;
					View tableRow;
					for (int i = 0; i < allRowData.length; i++) {
						rows = new TableRow[2];
						data = allRowData[i];
						if (data != null) {
							try {
								rowId = data.rowId;
								tableRow = table1.findViewById(rowId);
								if (tableRow != null
										&& tableRow instanceof TableRow) {
									rows[0] = (TableRow) tableRow;
								}
								tableRow = table2.findViewById(rowId);
								if (tableRow != null
										&& tableRow instanceof TableRow) {
									rows[1] = (TableRow) tableRow;
								}
								rowsByData.put(data, rows);
								Bundle bundle = new Bundle();
								bundle.putIntArray("noNeedToUpdateCols",
										noNeedToUpdateCols);
								/*
								 * Construct a message object and assign the
								 * map of rows to it.
								 */
								Message msg = new Message();
								msg.setData(bundle);
								msg.obj = rowsByData;
								msg.what = MSG_UPDATE_MULTI_ROWS_DATA;
								uiHandler.sendMessage(msg);
							} catch (Exception e) {
								Log.e(LOG_TAG, "updateMultiRowData(int[], CharSequence[][], int[]) "
												+ "Inner Thread:"
												+ e.toString());
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Same as updateRowData(rowId, valuesFullRow, true).
	 * 
	 * @see #updateRowData(int, CharSequence[], boolean)
	 * @see #updateRowData(int, CharSequence[], int[])
	 * @param valuesFullRow
	 *            All of the data which is need to be updated.
	 */
	public void updateRowData(final int rowId, final CharSequence[] valuesFullRow) {
		updateRowData(rowId, valuesFullRow, true);
	}

	/**
	 * Updates a row. The data is parsed on a worker thread and the views are
	 * updated on the UI thread.
	 * 
	 * @see #updateRowData(int, CharSequence[])
	 * @see #updateRowData(int, CharSequence[], int[])
	 * @param rowId
	 *            The row you want to update.
	 * @param valuesFullRow
	 *            The row's total data needed to updated.
	 * @param isNeedUpdateBaseCell
	 *            Whether the base table cell will be update.
	 */
	public void updateRowData(final int rowId,
			final CharSequence[] valuesFullRow, final boolean isNeedUpdateBaseCell) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TableRow[] rows = new TableRow[2];
				RowData data = parseRowData(rowId, valuesFullRow);
				if (data != null) {
					try {
						View tableRow;
						int rowId = data.rowId;
						/* Directly update the final data to be needed to display. */
						if (isNeedUpdateBaseCell) {
							tableRow = table1.findViewById(rowId);
							if (tableRow != null
									&& tableRow instanceof TableRow) {
								rows[0] = (TableRow) tableRow;
							}
						}
						tableRow = table2.findViewById(rowId);
						if (tableRow != null && tableRow instanceof TableRow) {
							rows[1] = (TableRow) tableRow;
						}
						/*
						 * Construct a message object and assign the TableRow[]
						 * object to it.
						 */
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isNeedUpdateBaseCell",
								isNeedUpdateBaseCell);
						bundle.putSerializable("rowData", data);
						msg.setData(bundle);
						msg.obj = rows;
						msg.what = MSG_UPDATE_SINGLE_ROW_DATA;
						// Puts rowData in a Bundle on the same process. It is not sent across
						// processes.
						uiHandler.sendMessage(msg);
					} catch (Exception e) {
						Log.e(LOG_TAG, "updateRowData() " + "Inner Thread:"
										+ e.toString());
					}
				}
			}
		}).start();
	}

	/**
	 * Updates a row, but leaves the listed columns unchanged.
	 * 
	 * @see #updateRowData(int, CharSequence[], boolean)
	 * @param noNeedToUpdateCellIndexes
	 *            The indexes of the cell which don't need to update.
	 */
	public void updateRowData(final int rowId,
			final CharSequence[] valuesFullRow,
			final int[] noNeedToUpdateCellIndexes) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TableRow[] rows = new TableRow[2];
				RowData data = parseRowData(rowId, valuesFullRow);
				if (data != null) {
					try {
						View tableRow;
						int rowId = data.rowId;
						/* Directly update the final data to be needed to display. */
						tableRow = table1.findViewById(rowId);
						if (tableRow != null && tableRow instanceof TableRow) {
							rows[0] = (TableRow) tableRow;
						}
						tableRow = table2.findViewById(rowId);
						if (tableRow != null && tableRow instanceof TableRow) {
							rows[1] = (TableRow) tableRow;
						}
						/*
						 * Construct a message object and assign the TableRow[]
						 * object to it.
						 */
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("rowData", data);
						bundle.putIntArray("noNeedToUpdateCols",
								noNeedToUpdateCellIndexes);
						msg.setData(bundle);
						msg.obj = rows;
						msg.what = MSG_UPDATE_SINGLE_ROW_DATA;
						uiHandler.sendMessage(msg);
					} catch (Exception e) {
						Log.e(LOG_TAG, "updateRowData() " + "Inner Thread:"
									+ e.toString());
					}
				}
			}
		}).start();
	}

	/**
	 * Provide outer programs a cell info instance of which can expose the row id
	 * and the column index. Used as a key in the maps and lists of the table.
	 */
	public static class Cell {
		private int colIndex;
		/**
		 * Package-visible, so the table code can read rowId directly.
		 */
		int rowId;

		public Cell() {
		}

		public Cell(int rowId, int colIndex) {
			this.rowId = rowId;
			this.colIndex = colIndex;
		}

		/**
		 * Equality uses row and column only. Cells built separately therefore match as map keys and in
		 * list lookups.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean flag = true;
			if (this == obj) {
				flag = true;
			} else if (obj == null) {
				flag = false;
			} else if (getClass() != obj.getClass()) {
				flag = false;
			} else {
				Cell other = (Cell) obj;
				if (colIndex != other.colIndex) {
					flag = false;
				} else if (rowId != other.rowId) {
					flag = false;
				}
			}
			return flag;
		}

		public int getColIndex() {
			return colIndex;
		}

		public int getRowId() {
			return rowId;
		}

		/**
		 * Kept consistent with equals so Cell works as a HashMap key.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + colIndex;
			result = prime * result + rowId;
			return result;
		}

		public void setColIndex(int colIndex) {
			this.colIndex = colIndex;
		}

		public void setRowId(int rowId) {
			this.rowId = rowId;
		}
	}

	/** This class to applicant to modify the cell style in this table. */
	public static class CellStyle {
		/** Marks that no background resource is set. */
		public static final int NONE_BG_RES_ID = -1;

		/**
		 * Set by the constructors: true only for those that take foreground colors.
		 */
		private boolean isSupportFgColorChange = false;

		private int unselectedBgResId = -1;

		private int selectedBgResId = -1;

		/**
		 * It is used only when isSupportFgColorChange is true.
		 */
		private int unselectedFgColor = Color.WHITE;

		private int selectedFgColor = Color.WHITE;

		/**
		 * When set, a drawable takes precedence over the resource id for the same state.
		 */
		private Drawable unselectedBgDrawable;

		private Drawable selectedBgDrawable;

		/**
		 * Set the cell's background style.
		 * 
		 * @param unselectedBgResId
		 *            Ensure that the value is legal after using
		 *            "R.drawable.xxx" to construct this instance.
		 * @param selectedBgResId
		 *            Ensure that the value is legal after using
		 *            "R.drawable.xxx" to construct this instance.
		 */
		public CellStyle(int unselectedBgResId, int selectedBgResId) {
			this.unselectedBgResId = unselectedBgResId;
			this.selectedBgResId = selectedBgResId;
			this.isSupportFgColorChange = false;
		}

		/**
		 * Construct a table style.
		 * 
		 * @param unselectedBgResId
		 *            Ensure that the value is legal after using
		 *            "R.drawable.xxx" to construct this instance.
		 * @param selectedBgResId
		 *            Ensure that the value is legal after using
		 *            "R.drawable.xxx" to construct this instance.
		 * @param unselectedFgColor
		 *            The unselected cell's foreground color.
		 * @param selectedFgColor
		 *            The selected cell's foreground color.
		 */
		public CellStyle(int unselectedBgResId, int selectedBgResId,
				int unselectedFgColor, int selectedFgColor) {
			this.unselectedBgResId = unselectedBgResId;
			this.selectedBgResId = selectedBgResId;
			this.unselectedFgColor = unselectedFgColor;
			this.selectedFgColor = selectedFgColor;
			this.isSupportFgColorChange = true;
		}

		/**
		 * Set the cell's background style.
		 * 
		 * @param unselectedBgDrawable
		 *            The customized drawable which you want to apply to the table cells.
		 * @param selectedBgDrawable
		 *            The customized drawable which you want to apply to the table cells.
		 */
		public CellStyle(Drawable unselectedBgDrawable, Drawable selectedBgDrawable) {
			this.unselectedBgDrawable = unselectedBgDrawable;
			this.selectedBgDrawable = selectedBgDrawable;
			this.isSupportFgColorChange = false;
		}

		/**
		 * Construct a table style.
		 * 
		 * @param unselectedBgDrawable
		 *            The unselected cell's background drawable.
		 * @param selectedBgDrawable
		 *            The selected cell's background drawable.
		 * @param unselectedFgColor
		 *            The unselected cell's foreground color.
		 * @param selectedFgColor
		 *            The selected cell's foreground color.
		 */
		public CellStyle(Drawable unselectedBgDrawable, Drawable selectedBgDrawable,
				int unselectedFgColor, int selectedFgColor) {
			this.unselectedBgDrawable = unselectedBgDrawable;
			this.selectedBgDrawable = selectedBgDrawable;
			this.unselectedFgColor = unselectedFgColor;
			this.selectedFgColor = selectedFgColor;
			this.isSupportFgColorChange = true;
		}

		public Drawable getSelectedBgDrawable() {
			return selectedBgDrawable;
		}

		public int getSelectedBgResId() {
			return selectedBgResId;
		}

		public int getSelectedFgColor() {
			return selectedFgColor;
		}

		public Drawable getUnselectedBgDrawable() {
			return unselectedBgDrawable;
		}

		public int getUnselectedBgResId() {
			return unselectedBgResId;
		}

		public int getUnselectedFgColor() {
			return unselectedFgColor;
		}

		public boolean isSupportFgColorChange() {
			return isSupportFgColorChange;
		}

		public void setSelectedBgDrawable(Drawable selectedBgDrawable) {
			this.selectedBgDrawable = selectedBgDrawable;
		}

		public void setSelectedBgResId(int selectedBgResId) {
			this.selectedBgResId = selectedBgResId;
		}

		public void setSelectedFgColor(int selectedFgColor) {
			this.selectedFgColor = selectedFgColor;
		}

		public void setSupportFgColorChange(boolean isSupportFgColorChange) {
			this.isSupportFgColorChange = isSupportFgColorChange;
		}

		public void setUnselectedBgDrawable(Drawable unselectedBgDrawable) {
			this.unselectedBgDrawable = unselectedBgDrawable;
		}

		public void setUnselectedBgResId(int unselectedBgResId) {
			this.unselectedBgResId = unselectedBgResId;
		}

		public void setUnselectedFgColor(int unselectedFgColor) {
			this.unselectedFgColor = unselectedFgColor;
		}
	}

	/**
	 * The interface is designed to response the data cell's click event.
	 * Through the "setClickableCells(List)" method, you can appoint which cells
	 * you want to response the "onClick" event, and register this interface to
	 * receive it.
	 */
	public interface OnCellClickListener {
		/**
		 * This method will be called when any of cells registered will be
		 * clicked by user after you call the method "setOnCellClickListener()".
		 */
		void onClick(TextView cellView, Cell cell);
	}

	/**
	 * The interface is registered to listen to the first appearance on showing
	 * this table view.
	 */
	public interface OnFirstLayoutListener {
		/**
		 * This method is called after the first layout.
		 */
		void onFirstLayout(int visibleRows, int firstRow, int lastRow);
	}

	/**
	 * The interface is designed to response the row click event. The method
	 * "onRowClick(int)" will be triggered after the row selected change. So you
	 * can get the current selected row id through the method.
	 * 
	 * @see OnCellClickListener
	 */
	public interface OnRowClickListener {
		/**
		 * Called after the touched row has been selected.
		 */
		void onRowClick(int rowId);
	}

	/**
	 * Listener for the vertical sliding of the table rows.
	 */
	public interface OnVScrollSlideListener {
		/**
		 * Execute the jobs which you want to do, when user slide the table
		 * stopped finger.
		 * @param newFirstVisibleRow
		 *            First row id of current page.
		 * @param newPageVisibleRows
		 *            Current page total row count.
		 * @param oldFirstVisibleRow
		 *            First row id of last page.
		 * @param oldPageVisibleRows
		 *            Last page total row count.
		 */
		void onSlideStopped(int newFirstVisibleRow, int newPageVisibleRows,
							int oldFirstVisibleRow, int oldPageVisibleRows);

		/**
		 * When the table is being slide vertically, execute the operations you
		 * recorded yourself.
		 */
		void onSlideMoving();
	}

	/**
	 * Used to save the row data, split into the parts of the first and the
	 * second table.
	 */
	private static class RowData implements Serializable {
		/**
		 * Needed because RowData is put into a Bundle as Serializable.
		 */
		private static final long serialVersionUID = 1L;

		public CharSequence[] firstTableRowData;

		public int rowId;

		public CharSequence[] secondTableRowData;

		public RowData(int rowId) {
			this.rowId = rowId;
		}
	}

	/**
	 * Keeps the horizontal scroll views of the header and of the data in sync
	 * while the user slides horizontally.
	 */
	private class HScrollOnTouchListener implements View.OnTouchListener {
		/** The scroll view this listener is attached to. */
		private HorizontalScrollView scrollView;

		public HScrollOnTouchListener(HorizontalScrollView scrollView) {
			this.scrollView = scrollView;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The checker thread is started or refreshed only when the finger lifts, because a fling
			// keeps scrolling after that.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrollPointChecker == null) {
					scrollPointChecker = new ScrollPointChecker(scrollView);
					scrollPointChecker.start();
				} else {
					// A live checker has its timer refreshed instead of a second thread being started.
					if (scrollPointChecker.isAlive()) {
						scrollPointChecker.setScrollView(scrollView);
					} else {
						scrollPointChecker = new ScrollPointChecker(scrollView);
						scrollPointChecker.start();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Keeps the other view aligned during the drag itself.
				synchronizeHScrollViews(scrollView);
				break;
			default:
				break;
			}
			// Returns false so the scroll view still scrolls.
			return false;
		}
	}

	/**
	 * Selects the touched row and reports a row click when the finger is lifted,
	 * unless the finger has moved more than 20 pixels vertically.
	 */
	private class OnRowTouchListener implements View.OnTouchListener {
		private Point touchedPoint;

		private boolean isMoved;

		OnRowTouchListener() {
			touchedPoint = new Point();
			isMoved = false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			TableRow row = (TableRow) v;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Records the scroll start for the slide report made by the vertical checker.
				beginScrollY = v_scrollView.getScrollY();
				touchedPoint.x = x;
				touchedPoint.y = y;
				int newSelectedRow = row.getId();
				// Selection happens on finger down, before any move, so a slide also selects the row
				// under the finger.
				if (selectedRowId != newSelectedRow) {
					setSelectedRow(newSelectedRow);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isMoved) {
					// After a move, a release within 20 pixels of the start still counts as a click.
					if (y - touchedPoint.y <= 20 && touchedPoint.y - y <= 20) {
						onRowClick(row.getId());
					}
					isMoved = false;
				} else {
					onRowClick(row.getId());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				isMoved = true;
				if (vScrollSlideListener != null) {
					vScrollSlideListener.onSlideMoving();
				}
				break;
			default:
				break;
			}
			// Returns true so the row receives the rest of the gesture.
			return true;
		}

	}

	/**
	 * When the rows make vertical slide motion, this listener can judge whether
	 * the slide is end or not.
	 */
	private class VScrollOnTouchListener implements View.OnTouchListener {
		VScrollOnTouchListener(){
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (vScrollSlideListener != null) {
					// Only one checker runs at a time. Releases while it is alive are ignored.
					if (vScrollChecher == null || !vScrollChecher.isAlive()) {
						vScrollChecher = new VScrollChecher(v_scrollView);
						vScrollChecher.start();
					}
				}
				break;
			default:
				break;
			}
			// Returns false so the ScrollView still handles the touch.
			return false;
		}
	}

	/**
	 * Polls every 200 ms and posts a sync while the two horizontal views differ. It stops 5 seconds
	 * after the last touch release.
	 */
	private class ScrollPointChecker extends Thread{
		private HorizontalScrollView scrollView;

		private long lastActiveTime;

		public ScrollPointChecker(HorizontalScrollView scrollView){
			super();
			// Initialize the scroll view and latest acitve time.
			setScrollView(scrollView);
		}
		@Override
		public void run() {
			while (true) {
				// setScrollView resets this timer, extending the thread's life.
				if ((new Date().getTime() - lastActiveTime) < 5000) {
					if (h_scrollView.getScrollX() != header_hscrollView.getScrollX()) {
						Message m = new Message();
						m.obj = scrollView;
						m.what = MSG_SYNCHRONIZE_HSCROLLVIEWS;
						uiHandler.sendMessage(m);
					}
				} else {
					break;
				}
				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}
		public void setScrollView(HorizontalScrollView scrollView){
			lastActiveTime = new Date().getTime();
			this.scrollView = scrollView;
		}
	}

	/**
	 * When user slide the table vertically, I need to judge whether the motion
	 * event has finished or not.
	 * <p>
	 * When it has, the registered OnVScrollSlideListener is notified.
	 */
	private class VScrollChecher extends Thread {
		private int lastY;

		private ScrollView scrollView;

		public VScrollChecher(ScrollView scrollView){
			super();
			this.scrollView = scrollView;
			// The starting position, taken when the finger lifts.
			lastY = scrollView.getScrollY();
		}
		@Override
		public void run() {
			while (true) {
				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException e) {
				}
				int currentScrollY = scrollView.getScrollY();
				// The slide counts as finished when the position is unchanged across one 200 ms poll.
				// The listener is then called on this worker thread, not the UI thread.
				if (lastY == currentScrollY) {
					if (vScrollSlideListener != null) {
						int[] beginInfo = calulateVisibleRow(beginScrollY);

						currentScrollY = v_scrollView.getScrollY();
						int[] currentInfo = calulateVisibleRow(currentScrollY);
						// Reports the new first row and count, then the first row and count from the
						// start of the slide.
						vScrollSlideListener.onSlideStopped(currentInfo[1], currentInfo[0], beginInfo[1], beginInfo[0]);
					}
					break;
				} else {
					lastY = currentScrollY;
				}
			}
		}
	}
}
