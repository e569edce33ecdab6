package com.welberex.pos.pertolib.core.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.welberex.pos.pertolib.helpers.BarcodeHelper;
import com.welberex.pos.pertolib.helpers.DeviceUtils;
import com.welberex.pos.pertolib.helpers.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings({"UnusedDeclaration", "StringConcatenationMissingWhitespace"})
public class TemplateParser {

	//XML Template
	private String template;

	//Fontes
	private Typeface normalTypeface;
	private String normalTypefaceAsset;
	private Typeface boldTypeface;
	private String boldTypefaceAsset;
	private Typeface italicTypeface;
	private String italicTypefaceAsset;
	private Typeface boldItalicTypeface;
	private String boldItalicTypefaceAsset;

	//Bundle
	private Bundle dataBundle;

	//HashMap de Imagens para chamar pelo parse
	private HashMap<String, Bitmap> imageMap;

	//Layout
	private float defaultFontSize = 16;
	private int lineSpace = 4;
	private int printerWidthPx = DeviceUtils.PERTO_SMART_PRINT_WIDTH_PX;
	private int marginLeftPx = 4;
	private int marginRightPx = 4;
	private int marginTopPx = 10;
	private int marginBottomPx = 10;
	private int realocateMarginPx = 150;
	private int realocateSizePx = 500;
	private int charactersPerLineMax = DeviceUtils.PERTO_SMART_PRINT_MAX_CHARS;

	private static final String POSITION_LEFT = "left";
	private static final String POSITION_RIGHT = "right";
	private static final String POSITION_CENTER = "center";

	/**
	 * Classe responsável por excessões no TemplateParser
	 */
	@SuppressWarnings("UnusedDeclaration")
	public class TemplateParserException extends Exception {
		public TemplateParserException(String detailMessage) {
			super(detailMessage);
		}

		public TemplateParserException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	/**
	 * Carrega o template
	 *
	 * @param context Context do seu app
	 * @param fileRAW Nome do arquivo no diretório RAW da aplicação
	 */
	public void loadTemplate(Context context, String fileRAW) {
		this.template = loadXml(context, fileRAW);
	}

	/**
	 * Carrega o template
	 *
	 * @param xmlString String do template
	 */
	public void loadTemplateString(String xmlString) {
		this.template = xmlString;
	}

	/**
	 * Array para informar campos de forma dinâmica
	 *
	 * @return Returns the dataBundle
	 */
	@SuppressWarnings("UnusedDeclaration")
	public Bundle getDataBundle() {
		if (dataBundle == null) {
			// Values added to this bundle are substituted into the template when parseToBitmap
			// runs.
			dataBundle = new Bundle();
		}
		return dataBundle;
	}

	/**
	 * Substitui os campos {chave} do template pelos valores do bundle
	 *
	 * @see #getDataBundle()
	 */
	public void applyBundle(Bundle dataBundle) {
		if (dataBundle != null) {
			for (String key : dataBundle.keySet()) {
				String value;
				try {
					// A null value makes toString throw; the placeholder then becomes the text
					// "null".
					value = dataBundle.get(key).toString();
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
					value = "null";
				}
				// Every occurrence of {key} is replaced in the stored template itself, so the
				// placeholders are gone after the first pass; a later call with new values finds
				// nothing to replace.
				template = template.replace("{" + key + "}", value);
			}
		}
	}

	/**
	 * Abrir XML no diretório RAW
	 */
	private String loadXml(Context context, String xmlName) {
		// Reads res/raw/<name> through the thread's context class loader, not through the Context
		// passed in.
		StringBuilder buf = new StringBuilder();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream("res/raw/" + xmlName)));
			String str;
			while ((str = in.readLine()) != null) {
				// Lines are joined without their line breaks, so text split across two lines in
				// the file runs together.
				buf.append(str);
			}
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			}
		}
		return buf.toString();
	}

	/**
	 * Log de eventos
	 */
	private void logEvent(String message) {
		Log.println(Log.ASSERT, getClass().getSimpleName(), message);
	}

	/**
	 * Preencher canvas de branco
	 */
	private void initCanvas(Canvas canvas, Paint paint) {
		if (paint == null) {
			paint = new Paint();
		}
		// New ARGB_8888 bitmaps are transparent, so the paper is painted white first; the paint is
		// left black because later drawing uses this same Paint.
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPaint(paint);
		paint.setColor(Color.BLACK);
	}

	/**
	 * Calcula posição X do texto
	 */
	private int calcXForPosition(String position, int containerWidth)  {
		if (position == null) {
			position = POSITION_LEFT;
		}
		// A null position means left, and an unrecognized position also ends at the left margin.
		int x = marginLeftPx;
		// Center
		if (position.equals(POSITION_CENTER)) {
			if (containerWidth < printerWidthPx) {
				// Centers the content between the margins; the division is integer, so an odd
				// remainder drops half a pixel. 384 wide, 100 px content, margins 4: 4 + (384 -
				// 108) / 2 = 142.
				x = marginLeftPx + (printerWidthPx - (containerWidth + marginLeftPx + marginRightPx)) / 2;
			}
		}
		// Left
		if (position.equals(POSITION_LEFT)) {
			x = marginLeftPx;
		}
		// Right
		if (position.equals(POSITION_RIGHT)) {
			if (containerWidth < printerWidthPx) {
				// The right edge lands on the right margin: 384 - (100 + 4) = 280. Content as wide
				// as the paper falls back to the left margin.
				x = printerWidthPx - (containerWidth + marginRightPx);
			} else {
				x = marginLeftPx;
			}
		}
		return x;
	}

	/**
	 * Parse do template
	 *
	 * @return Bitmap do documento
	 */
	@SuppressWarnings("StringEquality")
	public Bitmap parseToBitmap(Context c) throws TemplateParserException {
		// init runs before the try, so anything it throws, including a NullPointerException from
		// applyBundle when no template was loaded, reaches the caller as is rather than as
		// TemplateParserException.
		init(c);
		try {
			// Y atual do siclo
			int atY = marginTopPx;

			// Maior Y utilizado no documento
			int maxY = marginTopPx;

			// Tamanho da fonte atual
			float fontSize = defaultFontSize;
			
			// Camadas de IFs e else
			List<Boolean> conditionListIf = new ArrayList<Boolean>();
			List<Boolean> conditionListElse = new ArrayList<Boolean>();
			List<Boolean> conditionListType = new ArrayList<Boolean>();

			// Bitmap do template
			Bitmap paperBitmap = Bitmap.createBitmap(printerWidthPx, realocateSizePx, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(paperBitmap);
			Paint paint = new Paint();
			initCanvas(canvas, paint);

			// Inicia variaveis
			String align = POSITION_LEFT;
			String padString = null;
			String padAlign = null;
			String fontAsset = null;
			int x = 0, y = 0, lineLength = 0, linesY = 0, openParagraphs = 0;
			int boldLevel = 0, italicLevel = 0;
			boolean xSet = false, ySet = false, ifJustClosed = false, closedIfResult = false, documentStarted = false;

			// Inicia parser do XML
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(template));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Aumenta o tamanho do bitmap caso chegue ao limite
				if (maxY + realocateMarginPx >= paperBitmap.getHeight()) {
					Bitmap aux = Bitmap.createBitmap(printerWidthPx, maxY + realocateSizePx, Bitmap.Config.ARGB_8888);
					canvas = new Canvas(aux);
					// The new bitmap is painted white before the old one is copied on top, so the
					// added rows are paper colored; the old bitmap is recycled only after the
					// copy.
					initCanvas(canvas, paint);
					canvas.drawBitmap(paperBitmap, 0, 0, paint);
					paperBitmap.recycle();
					paperBitmap = aux;
				}

				String name = xpp.getName();
				if (name != null) {
					// Tag names are lowercased, so tag matching is case-insensitive; attribute
					// names are lowercased the same way below.
					name = name.toLowerCase();
				}

				//EVENT TYPE
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (!documentStarted) {
							if (name.equals("document")) {
								documentStarted = true;
							} else {
								throw new TemplateParserException("root tag needs to be 'document'");
							}
						} else {
							/**
							 * TAG - if
							 */
							if (name.equals("if")) {
								// Get attribute
								boolean condTemp = false;
								for (int i = 0; i < xpp.getAttributeCount(); i++) {
									String nameTemp = xpp.getAttributeName(i).toLowerCase();
									String valueTemp = xpp.getAttributeValue(i);
									if (nameTemp.equals("cond")) {
										valueTemp = valueTemp.toLowerCase();
										// Any value starting with t, y or s, or exactly "1",
										// counts as true; anything else, and a missing cond
										// attribute, counts as false.
										if (valueTemp.equals("true") || valueTemp.equals("1") || valueTemp.startsWith("t") || valueTemp.startsWith("y") || valueTemp.startsWith("s")) {
											condTemp = true;
										}
									}
								}
								if (conditionListType.isEmpty()) {
									conditionListIf.add(condTemp);
								} else {
									boolean last = conditionListType.get(conditionListType.size() - 1);
									// A nested if is ANDed with the innermost open if or else, so
									// everything inside a false branch stays false whatever its
									// own cond says.
									conditionListIf.add(condTemp && (last ? conditionListIf.get(conditionListIf.size() - 1) : conditionListElse.get(conditionListElse.size() - 1)));
								}
								// conditionListType records which stack each open block is on:
								// true for if, false for else.
								conditionListType.add(true);
							}

							if (conditionListIf.isEmpty() || conditionListIf.get(conditionListIf.size() - 1)) {
								/**
								 * TAG - else
								 */
								if (name.equals("else")) {
									if (!ifJustClosed) {
										// ifJustClosed is set by </if> and cleared at the end of
										// handling any other active start tag, so <else> must be
										// the first start tag after </if>; text between them is
										// allowed.
										throw new TemplateParserException("else without precending if");
									}
									if (conditionListType.isEmpty()) {
										// closedIfResult holds the result of the if that just closed,
										// so the else is true exactly when that if was false.
										conditionListElse.add(!closedIfResult);
									} else {
										boolean last = conditionListType.get(conditionListType.size() - 1);
										// Inside another block the else is also ANDed with the
										// innermost enclosing if or else.
										conditionListElse.add(!closedIfResult && (last ? conditionListIf.get(conditionListIf.size() - 1) : conditionListElse.get(conditionListElse.size() - 1)));
									}
									conditionListType.add(false);
								}

								if (conditionListElse.isEmpty() || conditionListElse.get(conditionListElse.size() - 1)) {

									/**
									 * TAG - b
									 */
									if (name.equals("b")) {
										// b and i are counted, not toggled, so <b><b> needs both
										// closing tags before bold ends.
										boldLevel++;
									}

									/**
									 * TAG - i
									 */
									if (name.equals("i")) {
										italicLevel++;
									}

									/**
									 * TAG - p
									 */
									if (name.equals("p")) {
										// Seta variaveis padroes
										fontSize = defaultFontSize;
										openParagraphs++;

										// Inicia variaveis da tag P
										align = POSITION_LEFT;
										padString = null;
										padAlign = null;
										fontAsset = null;
										x = 0;
										y = 0;
										lineLength = 0;
										linesY = 0;
										xSet = false;
										ySet = false;

										// Get attribute
										for (int i = 0; i < xpp.getAttributeCount(); i++) {
											String nameTemp = xpp.getAttributeName(i).toLowerCase();
											String valueTemp = xpp.getAttributeValue(i);

											if (nameTemp.equals("fontsize")) {
												// fontsize is parsed as an integer; a value like
												// "12.5" throws and fails the parse.
												fontSize = Integer.parseInt(valueTemp);
											}

											if (nameTemp.equals("asset")) {
												fontAsset = valueTemp;
											}

											if (nameTemp.equals("position")) {
												valueTemp = valueTemp.toLowerCase();
												align = valueTemp;
											}

											if (nameTemp.equals("pad")) {
												padString = valueTemp;
											}

											if (nameTemp.equals("padposition")) {
												padAlign = valueTemp;
											}

											if (nameTemp.equals("x")) {
												x = Integer.parseInt(valueTemp);
												// x and y are relative to the margins: x="10" with
												// the default left margin of 4 draws at 4 + 10 = 14.
												x += marginLeftPx;
												xSet = true;
											}

											if (nameTemp.equals("y")) {
												y = Integer.parseInt(valueTemp);
												y += marginTopPx;
												ySet = true;
											}

											if (nameTemp.equals("linelength")) {
												// "d" or "p" mean charactersPerLineMax (38 by
												// default); any other value is a character count.
												if (valueTemp.equals("d") || valueTemp.equals("p")) {
													lineLength = charactersPerLineMax;
												} else {
													lineLength = Integer.parseInt(valueTemp);
												}
											}
										}
									}

									/**
									 * TAG - barcode OU img
									 */
									if (name.equals("img") || name.equals("barcode")) {
										String nameImg = null;
										String data = null;
										String type = null;
										x = 0;
										y = 0;
										String imgAlign = POSITION_CENTER;
										int width = 0;
										int swidth = 0;
										int height = 0;

										ySet = false;
										xSet = false;

										// Get attribute
										for (int i = 0; i < xpp.getAttributeCount(); i++) {
											String nameTemp = xpp.getAttributeName(i).toLowerCase();
											String valueTemp = xpp.getAttributeValue(i);

											if (nameTemp.equals("asset")) {
												// Atributo ainda não utilizado
											}

											if (nameTemp.equals("name")) {
												nameImg = valueTemp;
											}

											if (nameTemp.equals("data")) {
												data = valueTemp;
											}

											if (nameTemp.equals("type")) {
												type = valueTemp;
											}

											if (nameTemp.equals("position")) {
												valueTemp = valueTemp.toLowerCase();
												imgAlign = valueTemp;
											}

											if (nameTemp.equals("width")) {
												width = Integer.parseInt(valueTemp);
											}

											if (nameTemp.equals("swidth")) {
												swidth = Integer.parseInt(valueTemp);
											}

											if (nameTemp.equals("height")) {
												height = Integer.parseInt(valueTemp);
											}

											if (nameTemp.equals("x")) {
												x = Integer.parseInt(valueTemp);
												x += marginLeftPx;
												xSet = true;
											}

											if (nameTemp.equals("y")) {
												y = Integer.parseInt(valueTemp);
												y += marginTopPx;
												ySet = true;
											}
										}

										Bitmap imageAsset = null;

										// Only itf, qrcode, code39 and code128 produce a bitmap;
										// with another type imageAsset stays null. With empty data
										// or type the tag falls through to the image map lookup by
										// name.
										if (name.equals("barcode") && !Utils.stringIsEmpty(data) && !Utils.stringIsEmpty(type)) {
											if (type.equals("itf")) {
												imageAsset = BarcodeHelper.createITFBarcodeBitmap(data, width, height);
											}
											if (type.equals("qrcode")) {
												imageAsset = BarcodeHelper.createQRCodeBitmap(data, width, height);
											}
											if (type.equals("code39")) {
												imageAsset = BarcodeHelper.createCode39BarcodeBitmap(data, width, height);
											}
											if (type.equals("code128")) {
												imageAsset = BarcodeHelper.createCode128BarcodeBitmap(data, width, height);
											}

											// Redimensiona imagem caso a largura seja informada
											if (swidth != 0 && swidth != imageAsset.getWidth()) {
												int imgHeight = Math.max(height, imageAsset.getHeight());
												imageAsset = Bitmap.createScaledBitmap(imageAsset, swidth, imgHeight, true);
												width = swidth;
											}
										} else if (nameImg != null && imageMap != null) {
											// A name not in the map leaves imageAsset null; the
											// size calculation below then throws and the parse
											// fails.
											imageAsset = imageMap.get(nameImg);
										}

										// Seta largura da imagem
										if (width == 0) {
											// Without a width attribute the bitmap's own width is
											// used.
											width = imageAsset.getWidth();
										}
										// Width is clamped to the printable width: 384 - 4 - 4 =
										// 376 px with the defaults.
										if (width > printerWidthPx - marginLeftPx - marginRightPx) {
											width = printerWidthPx - marginLeftPx - marginRightPx;
										}

										// Alinha imagem
										if (!xSet) {
											x = calcXForPosition(imgAlign, width);
										}

										// Redimenciona a imagem de acordo com o Width
										height = measureToFitRatio(width, imageAsset.getWidth(), imageAsset.getHeight());

										// Desenha
										if (!ySet) {
											y = atY;
										}
										// Aumenta o tamanho do bitmap caso a imagem passe do limite
										if (y + height > paperBitmap.getHeight()) {
											Bitmap aux = Bitmap.createBitmap(printerWidthPx, y + height + realocateSizePx, Bitmap.Config.ARGB_8888);
											canvas = new Canvas(aux);
											initCanvas(canvas, paint);
											canvas.drawBitmap(paperBitmap, 0, 0, paint);
											paperBitmap.recycle();
											paperBitmap = aux;
										}
										// The drawn height comes from measureToFitRatio, not from
										// the height attribute, and the bitmap is scaled into this
										// rectangle.
										canvas.drawBitmap(imageAsset, null, new Rect(x, y, x + width, y + height), paint);

										// Seta novo Y
										if (ySet) {
											// An image with an explicit y is placed absolutely and
											// does not move atY; only maxY grows so the final crop
											// keeps it.
											if ((y + height) > maxY) {
												maxY = y + height;
											}
										} else {
											// Flowing images advance atY by their height plus
											// lineSpace: a 100 px image with lineSpace 4 moves atY
											// by 104.
											atY += height + lineSpace;
											if (atY > maxY) {
												maxY = atY;
											}
										}
										lineLength = 0;
										linesY = 0;
									}

									/**
									 * TAG - br
									 */
									if (name.equals("br")) {
									}

									/**
									 * TAG - set_h
									 */
									if (name.equals("set_h")) {
										// Get attribute
										for (int i = 0; i < xpp.getAttributeCount(); i++) {
											String nameTemp = xpp.getAttributeName(i).toLowerCase();
											String valueTemp = xpp.getAttributeValue(i);

											if (nameTemp.equals("value")) {
												// set_h sets atY to an absolute pixel row: the top
												// margin is not added and maxY changes only when
												// later content is laid out.
												atY = Integer.parseInt(valueTemp);
											}
										}
									}
								}
								ifJustClosed = false;
							}
						}
						break;
					case XmlPullParser.TEXT:
						if (conditionListIf.isEmpty() || conditionListIf.get(conditionListIf.size() - 1)) {
							if (conditionListElse.isEmpty() || conditionListElse.get(conditionListElse.size() - 1)) {
								// Text outside any <p>, such as whitespace between tags, is
								// skipped because openParagraphs is zero there.
								if (openParagraphs > 0) {
									if (fontAsset != null) {
										// The asset attribute is a file path loaded on every text
										// event; it overrides b and i.
										paint.setTypeface(Typeface.createFromFile(fontAsset));
									} else {
										// Bold and italic come from the nesting counters, not from
										// the <p> attributes.
										if (boldLevel > 0 && italicLevel > 0) {
											paint.setTypeface(boldItalicTypeface);
										} else if (boldLevel > 0) {
											paint.setTypeface(boldTypeface);
										} else if (italicLevel > 0) {
											paint.setTypeface(italicTypeface);
										} else {
											paint.setTypeface(normalTypeface);
										}
									}
									paint.setTextSize(fontSize);

									String msg = xpp.getText();

									// Pad text
									if (padAlign != null) {
										if (padAlign.equals(POSITION_CENTER)) {
											msg = padCenterString(msg, charactersPerLineMax, padString);
										} else if (padAlign.equals(POSITION_LEFT)) {
											msg = padLeftString(msg, charactersPerLineMax, padString);
										} else {
											msg = padRightString(msg, charactersPerLineMax, padString);
										}
									}

									// Alinha texto
									if (!xSet) {
										// The whole text is measured with the current paint, so
										// typeface and size must be set before this call.
										x = calcXForPosition(align, (int) paint.measureText(msg));
									}
									if (!ySet) {
										// drawText takes the baseline, so the first line sits
										// fontSize below atY: atY 10 and size 16 give a baseline
										// at 26.
										y = (int) (atY + fontSize);
									}

									// Realiza quebra de linha se der
									if (lineLength > 0) {
										linesY = 1;
										int z = 0;
										while (true) {
											int end = z + lineLength;
											String textN = msg.substring(z, Math.min(msg.length(), end));
											canvas.drawText(textN, x, y, paint);
											if (end >= msg.length()) {
												break;
											}
											linesY = linesY + 1;
											y = (int) (y + (lineSpace + fontSize));
											z = end;
										}
									} else {
										canvas.drawText(msg, x, y, paint);
										linesY = 1;
									}
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						boolean tagCheck = false;

						/**
						 * TAG - if
						 */
						if (name.equals("if")) {
							// Keeps the result of the if being closed so a following <else> can
							// take the opposite branch.
							closedIfResult = conditionListIf.get(conditionListIf.size() - 1);
							conditionListIf.remove(conditionListIf.size() - 1);
							conditionListType.remove(conditionListType.size() - 1);
							tagCheck = true;
							ifJustClosed = true;
						}

						if (conditionListIf.isEmpty() || conditionListIf.get(conditionListIf.size() - 1)) {
							/**
							 * TAG - else
							 */
							if (name.equals("else")) {
								conditionListElse.remove(conditionListElse.size() - 1);
								conditionListType.remove(conditionListType.size() - 1);
								tagCheck = true;
							}

							if (conditionListElse.isEmpty() || conditionListElse.get(conditionListElse.size() - 1)) {
								/**
								 * TAG - b
								 */
								if (name.equals("b")) {
									boldLevel--;
								}

								/**
								 * TAG - i
								 */
								if (name.equals("i")) {
									italicLevel--;
								}

								/**
								 * TAG - br
								 */
								if (name.equals("br")) {
									// Each </br>, also reported for <br/>, advances atY by
									// defaultFontSize only, without lineSpace and regardless of
									// the current <p> font size.
									atY += defaultFontSize;
									if (atY > maxY) {
										maxY = atY;
									}
								}
								/**
								 * TAG - p
								 */
								if (name.equals("p")) {
									openParagraphs = openParagraphs - 1;
									// A <p> with an explicit y leaves atY alone and only raises
									// maxY to its last baseline.
									if (ySet) {
										if (y > maxY) {
											maxY = y;
										}
									} else {
										// A flowing <p> advances atY by (lineSpace + fontSize) per
										// drawn line: two lines at size 16 with lineSpace 4 add 40
										// px.
										atY = (int) (atY + ((lineSpace + fontSize) * linesY));
										if (atY > maxY) {
											maxY = atY;
										}
									}
									tagCheck = true;
								}
								/**
								 * TAG - barcode OU img
								 */
								if (name.equals("barcode") || name.equals("img")) {
									tagCheck = true;
								}

								/**
								 * TAG - set_h
								 */
								if (name.equals("set_h")) {
									tagCheck = true;
								}

								/**
								 * Reset config p
								 */
								if (tagCheck) {
									// Seta variaveis padroes
									fontSize = defaultFontSize;
									// After a closing p, img, barcode, set_h, if or else the <p>
									// defaults are restored, so attributes never carry into the
									// next element.

									// Inicia variaveis da tag P
									align = POSITION_LEFT;
									padString = null;
									padAlign = null;
									fontAsset = null;
									x = 0;
									y = 0;
									lineLength = 0;
									linesY = 0;
									xSet = false;
									ySet = false;
								}
							}

						}
						break;
					default:
						break;
				}
				eventType = xpp.next();
			}

			// Corta a imagem na altura utilizada
			if (maxY < paperBitmap.getHeight()) {
				// The result is cut to maxY plus the bottom margin: maxY 300 with the default
				// margin of 10 gives a 310 px tall bitmap. When maxY equals the bitmap height no
				// cut and no bottom margin are applied.
				Bitmap aux = Bitmap.createBitmap(paperBitmap, 0, 0, paperBitmap.getWidth(), maxY + marginBottomPx);
				paperBitmap.recycle();
				paperBitmap = aux;
			}
			return paperBitmap;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			// Any failure while parsing, including bad numbers in attributes and null images, is
			// logged and rethrown wrapped in TemplateParserException.
			throw new TemplateParserException("Template parse error", e);
		}
	}

	/**
	 * Inicia a classe parser
	 */
	private void init(Context c) {
		// A typeface already set through a setter takes precedence over any asset path; with
		// neither, the platform monospace family in the matching style is used. Asset loading
		// errors are only logged.
		if (normalTypeface == null) {
			if (normalTypefaceAsset != null) {
				try {
					normalTypeface = createFontfromStreamFile(normalTypefaceAsset);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
				}
			} else {
				normalTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
			}
		}
		if (boldTypeface == null) {
			if (boldTypefaceAsset != null) {
				try {
					boldTypeface = createFontfromStreamFile(boldTypefaceAsset);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
				}
			} else {
				boldTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
			}
		}
		if (italicTypeface == null) {
			if (italicTypefaceAsset != null) {
				try {
					italicTypeface = createFontfromStreamFile(italicTypefaceAsset);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
				}
			} else {
				italicTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
			}
		}
		if (boldItalicTypeface == null) {
			if (boldItalicTypefaceAsset != null) {
				try {
					boldItalicTypeface = createFontfromStreamFile(boldItalicTypefaceAsset);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
				}
			} else {
				boldItalicTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
			}
		}

		// The bundle is applied to the stored template before parsing.
		if (dataBundle != null) {
			applyBundle(dataBundle);
		}
	}

	// LE RECURSO ASSET //
	public Typeface createFontfromStreamFile(String fontPath) throws IOException {
		//get resource from the class loader using the file path and name
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		// Typeface.createFromFile needs a file, so the classpath resource is copied to a temporary
		// file (in the app's cache folder on Android), loaded, then deleted.
		File file = File.createTempFile("font", ".ttf");

		// A missing resource gives a null stream and the read below throws; init catches and logs
		// that.
		try (FileOutputStream fos = new FileOutputStream(file);
			 InputStream inputStream = classLoader.getResourceAsStream(fontPath)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();

			return Typeface.createFromFile(file);
		} finally {
			file.delete();
		}
	}

	/**
	 * Seta assets padrão para fonte RobotoMono
	 */
	public void setFontRobotoMono() {
		normalTypefaceAsset = "res/raw/fonts/Roboto_Mono/RobotoMono-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Roboto_Mono/RobotoMono-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Roboto_Mono/RobotoMono-Italic.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Roboto_Mono/RobotoMono-BoldItalic.ttf";
	}

	/**
	 * Seta assets padrão para fonte Source Code Pro
	 */
	public void setFontSourceCodePro() {
		normalTypefaceAsset = "res/raw/fonts/Source_Code_Pro/SourceCodePro-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Source_Code_Pro/SourceCodePro-Bold.ttf";
		// Only regular and bold files are set for this family; the italic slots reuse them.
		italicTypefaceAsset = "res/raw/fonts/Source_Code_Pro/SourceCodePro-Regular.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Source_Code_Pro/SourceCodePro-Bold.ttf";
	}

	/**
	 * Seta assets padrão para fonte Space Mono
	 */
	public void setFontSpaceMono() {
		normalTypefaceAsset = "res/raw/fonts/Space_Mono/SpaceMono-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Space_Mono/SpaceMono-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Space_Mono/SpaceMono-Italic.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Space_Mono/SpaceMono-BoldItalic.ttf";
	}

	/**
	 * Seta assets padrão para fonte Ubuntu Mono
	 */
	public void setFontUbuntuMono() {
		normalTypefaceAsset = "res/raw/fonts/Ubuntu_Mono/ubuntu_mono_regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Ubuntu_Mono/ubuntu_mono_bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Ubuntu_Mono/ubuntu_mono_italic.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Ubuntu_Mono/ubuntu_mono_bold_italic.ttf";
	}

	/**
	 * Seta assets padrão para fonte Anonymous Pro
	 */
	public void setFontAnonymousPro() {
		normalTypefaceAsset = "fonts/Anonymous_Pro/AnonymousPro-Regular.ttf";
		boldTypefaceAsset = "fonts/Anonymous_Pro/AnonymousPro-Bold.ttf";
		italicTypefaceAsset = "fonts/Anonymous_Pro/AnonymousPro-Italic.ttf";
		boldItalicTypefaceAsset = "fonts/Anonymous_Pro/AnonymousPro-BoldItalic.ttf";
	}

	/**
	 * Seta assets padrão para fonte B612 Mono
	 */
	public void setFontB612Mono() {
		normalTypefaceAsset = "res/raw/fonts/B612_Mono/B612Mono-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/B612_Mono/B612Mono-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/B612_Mono/B612Mono-Italic.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/B612_Mono/B612Mono-BoldItalic.ttf";
	}

	/**
	 * Seta assets padrão para fonte Cousine
	 */
	public void setFontCousine() {
		normalTypefaceAsset = "res/raw/fonts/Cousine/Cousine-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Cousine/Cousine-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Cousine/Cousine-Italic.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Cousine/Cousine-BoldItalic.ttf";
	}

	/**
	 * Seta assets padrão para fonte Fira Mono
	 */
	public void setFontFiraMono() {
		normalTypefaceAsset = "res/raw/fonts/Fira_Mono/FiraMono-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Fira_Mono/FiraMono-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Fira_Mono/FiraMono-Regular.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Fira_Mono/FiraMono-Bold.ttf";
	}

	/**
	 * Seta assets padrão para fonte IBM Plex Mono
	 */
	public void setFontIBMPlexMono() {
		normalTypefaceAsset = "res/raw/fonts/IBM_Plex_Mono/IBMPlexMono-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/IBM_Plex_Mono/IBMPlexMono-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/IBM_Plex_Mono/IBMPlexMono-Italic.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/IBM_Plex_Mono/IBMPlexMono-BoldItalic.ttf";
	}

	/**
	 * Seta assets padrão para fonte Inconsolata
	 */
	public void setFontInconsolata() {
		normalTypefaceAsset = "res/raw/fonts/Inconsolata/Inconsolata-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Inconsolata/Inconsolata-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Inconsolata/Inconsolata-Regular.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Inconsolata/Inconsolata-Bold.ttf";
	}

	/**
	 * Seta assets padrão para fonte Nanum Gothic Coding
	 */
	public void setFontNanumGothicCoding() {
		normalTypefaceAsset = "res/raw/fonts/Nanum_Gothic_Coding/NanumGothicCoding-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Nanum_Gothic_Coding/NanumGothicCoding-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Nanum_Gothic_Coding/NanumGothicCoding-Regular.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Nanum_Gothic_Coding/NanumGothicCoding-Bold.ttf";
	}

	/**
	 * Seta assets padrão para fonte Overpass Mono
	 */
	public void setFontOverpassMono() {
		normalTypefaceAsset = "res/raw/fonts/Overpass_Mono/OverpassMono-Regular.ttf";
		boldTypefaceAsset = "res/raw/fonts/Overpass_Mono/OverpassMono-Bold.ttf";
		italicTypefaceAsset = "res/raw/fonts/Overpass_Mono/OverpassMono-Regular.ttf";
		boldItalicTypefaceAsset = "res/raw/fonts/Overpass_Mono/OverpassMono-Bold.ttf";
	}

	/**
	 * Utilização para preencher uma String com espaços até que ela fique centralizada.<br>
	 * Obs: A padding não será acrescida caso a String passe do tamanho total se estiver
	 * nulo que de linha esteja estourada.
	 *
	 * @param value  String de texto
	 * @param length Numero de caracteres total
	 * @param string String padding, normalmente " " ou "-"
	 * @return Retorna a String padding centralizada
	 */
	public static String padCenterString(String value, int length, String string) {
		// A null pad string means "-".
		if (string == null) {
			string = "-";
		}
		// Text already at or over the length is returned unchanged, never cut.
		if (value.length() >= length) {
			return value;
		}

		// Each side gets half the missing characters in whole repetitions of the pad string: "ABC"
		// to 10 with "-" gives 3 dashes per side (9 chars), then one more "-" on the right makes
		// 10.
		String side = Utils.stringRepeat(string, (length - value.length()) / 2 / string.length());
		String res = side + value + side;
		if (res.length() < length) {
			res = res + string;
		}

		return res;
	}

	/**
	 * Utilização para preencher uma String com espaços (ou outro caractere) <u><b>antes</b></u>
	 * dela até que ela fique alinhada à esquerda.<br>
	 * Obs: A padding não será acrescida caso a String passe do tamanho total se estiver
	 * nulo que de linha esteja estourada.
	 *
	 * @param value  String de texto
	 * @param length Numero de caracteres total
	 * @param string String padding, normalmente " " ou "-"
	 * @return Retorna a String padding à esquerda centralizada
	 */
	public static String padLeftString(String value, int length, String string) {
		if (string == null) {
			string = "-";
		}
		if (value.length() >= length) {
			return value;
		}
		// "ABC" to 8 with "-" gives "-----ABC": the fill goes before the text.
		return Utils.stringRepeat(string, (length - value.length())) + value;
	}

	/**
	 * Utilização para preencher uma String com espaços (ou outro caractere) <u><b>depois</b></u>
	 * dela até que ela fique alinhada à direita.<br>
	 * Obs: A padding não será acrescida caso a String passe do tamanho total se estiver
	 * nulo que de linha esteja estourada.
	 *
	 * @param value  String de texto
	 * @param length Numero de caracteres total
	 * @param string String padding, normalmente " " ou "-"
	 * @return Retorna a String padding à esquerda centralizada
	 */
	public static String padRightString(String value, int length, String string) {
		if (string == null) {
			string = "-";
		}
		if (value.length() >= length) {
			return value;
		}
		// "ABC" to 8 with "-" gives "ABC-----".
		return value + Utils.stringRepeat(string, (length - value.length()));
	}

	/**
	 * Adicionar imagem na parse
	 *
	 * @param name   Nome da imagem
	 * @param bitmap Imagem em Bitmap
	 * @see #imageMap
	 */
	public void addBitmap(String name, Bitmap bitmap) {
		// A second bitmap under the same name replaces the first.
		getImageMap().put(name, bitmap);
	}

	/**
	 * @return Map<String, Bitmap> com todas as imagens adicionadas
	 * @see #addBitmap(String, Bitmap)
	 */
	private HashMap<String, Bitmap> getImageMap() {
		if (imageMap == null) {
			imageMap = new HashMap<String, Bitmap>();
		}
		return imageMap;
	}

	/**
	 * @return String com o template carregado pelo loadTemplate ou loadTemplateString
	 * @see #loadTemplate(Context, String)
	 * @see #loadTemplateString(String)
	 */
	public String getTemplate() {
		return template;
	}

	/**
	 * @return Typeface normal da fonte
	 */
	public Typeface getNormalTypeface() {
		return normalTypeface;
	}

	/**
	 * Seta fonte normal diretamente
	 *
	 * @param normalTypeface Typeface na fonte
	 */
	public void setNormalTypeface(Typeface normalTypeface) {
		this.normalTypeface = normalTypeface;
	}

	/**
	 * @return String do asset da fonte normal
	 */
	public String getNormalTypefaceAsset() {
		return normalTypefaceAsset;
	}

	/**
	 * Seta fonte normal através do asset no diretório RAW ou ASSET
	 *
	 * @param normalTypefaceAsset String do asset na fonte
	 */
	public void setNormalTypefaceAsset(String normalTypefaceAsset) {
		this.normalTypefaceAsset = normalTypefaceAsset;
	}

	/**
	 * @return Typeface negrito da fonte
	 */
	public Typeface getBoldTypeface() {
		return boldTypeface;
	}

	/**
	 * Seta fonte em negrito diretamente
	 *
	 * @param boldTypeface Typeface negrito da fonte
	 */
	public void setBoldTypeface(Typeface boldTypeface) {
		this.boldTypeface = boldTypeface;
	}

	/**
	 * @return String do asset negrito da fonte
	 */
	public String getBoldTypefaceAsset() {
		return boldTypefaceAsset;
	}

	/**
	 * Seta fonte em negrito através do asset no diretório RAW ou ASSET
	 *
	 * @param boldTypefaceAsset String do asset na fonte em negrito
	 * @see #setNormalTypefaceAsset(String)
	 */
	public void setBoldTypefaceAsset(String boldTypefaceAsset) {
		this.boldTypefaceAsset = boldTypefaceAsset;
	}

	/**
	 * @return Typeface italica da fonte
	 */
	public Typeface getItalicTypeface() {
		return italicTypeface;
	}

	/**
	 * Seta fonte italica diretamente
	 *
	 * @param italicTypeface Typeface italica na fonte
	 */
	public void setItalicTypeface(Typeface italicTypeface) {
		this.italicTypeface = italicTypeface;
	}

	/**
	 * @return String do asset italico da fonte
	 */
	public String getItalicTypefaceAsset() {
		return italicTypefaceAsset;
	}

	/**
	 * Seta fonte italica através do asset no diretório RAW ou ASSET
	 *
	 * @param italicTypefaceAsset String do asset na fonte italica
	 * @see #setNormalTypefaceAsset(String)
	 */
	public void setItalicTypefaceAsset(String italicTypefaceAsset) {
		this.italicTypefaceAsset = italicTypefaceAsset;
	}

	/**
	 * @return Typeface negrito e italica da fonte
	 */
	public Typeface getBoldItalicTypeface() {
		return boldItalicTypeface;
	}

	/**
	 * Seta fonte negrito e italica diretamente
	 *
	 * @param boldItalicTypeface Typeface negrito e italica na fonte
	 */
	public void setBoldItalicTypeface(Typeface boldItalicTypeface) {
		this.boldItalicTypeface = boldItalicTypeface;
	}

	/**
	 * @return String do asset negrito e italico da fonte
	 */
	public String getBoldItalicTypefaceAsset() {
		return boldItalicTypefaceAsset;
	}

	/**
	 * Seta fonte negrito e italica através do asset no diretório RAW ou ASSET
	 *
	 * @param boldItalicTypefaceAsset String do asset da fonte negrito e italica
	 */
	public void setBoldItalicTypefaceAsset(String boldItalicTypefaceAsset) {
		this.boldItalicTypefaceAsset = boldItalicTypefaceAsset;
	}

	/**
	 * @return Float do tamanho padrão da fonte
	 */
	public float getDefaultFontSize() {
		return defaultFontSize;
	}

	/**
	 * Tamanho padrão da fonte
	 *
	 * @param defaultFontSize Tamanho padão da fonte
	 */
	public void setDefaultFontSize(float defaultFontSize) {
		this.defaultFontSize = defaultFontSize;
	}

	/**
	 * @return Espaço em pixels entre as linhas
	 */
	public int getLineSpace() {
		return lineSpace;
	}

	/**
	 * Espaço em pixels entre as linhas
	 *
	 * @param lineSpace Espaço entre linhas
	 */
	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	/**
	 * @return Largura do Bitmap em pixels.
	 */
	public int getPrinterWidthPx() {
		return printerWidthPx;
	}

	/**
	 * Largura do Bitmap em pixels.
	 *
	 * @param printerWidth Largura do Bitmap em pixels
	 */
	public void setPrinterWidthPx(int printerWidth) {
		// Read at the start of each parse, so it affects only later bitmaps.
		this.printerWidthPx = printerWidth;
	}

	/**
	 * As Margens em pixel para o corpo do documento
	 */
	public void setMarginsPx(int marginLeftPx, int marginTopPx, int marginRightPx, int marginBottomPx) {
		this.marginLeftPx = marginLeftPx;
		this.marginTopPx = marginTopPx;
		this.marginRightPx = marginRightPx;
		this.marginBottomPx = marginBottomPx;
	}

	/**
	 * Margem em pixels antes do fim do Bitmap a partir da qual o Bitmap é realocado.
	 *
	 * @param realocateMarginPx Margem de realocação em pixels
	 */
	public void setRealocateMarginPx(int realocateMarginPx) {
		this.realocateMarginPx = realocateMarginPx;
	}

	/**
	 * Realoca o tamanho do Bitmap em pixels. Quando o final do Bitmap atingir o tamanho do
	 * Margin Realocate este valor é adicionado.
	 * Caso seja informado um valor baixo será mais lento a execução por estar varias vezes
	 * realocando a imagem
	 *
	 * @param realocateSizePx Tamanho de realocação em pixels
	 * @see #setRealocateMarginPx(int)
	 */
	public void setRealocateSizePx(int realocateSizePx) {
		this.realocateSizePx = realocateSizePx;
	}

	/**
	 * Retorna a quantidade de caracteres por linha
	 *
	 * @see #setCharactersPerLineMax(int)
	 */
	public int getCharactersPerLineMax() {
		return charactersPerLineMax;
	}

	/**
	 * Quantidade de caracteres máximo por linha,
	 * utilizado para o lineLength="p" ou lineLength="d"
	 * e também no pad
	 */
	public void setCharactersPerLineMax(int charactersPerLine) {
		this.charactersPerLineMax = charactersPerLine;
	}

	/**
	 * Caso a largura maximo seja atingida o height será reajustado para manter o ratio da imagem
	 *
	 * @param maxWidth Largura máxima
	 * @param width    Largura da imagem
	 * @param height   Altura da imagem
	 * @return Height ratio
	 */
	private int measureToFitRatio(int maxWidth, int width, int height) {
		// No image
		if (maxWidth == 0 || width == 0)
			return 0;

		// Ratio (percentual da largura)
		float ratio = (float) maxWidth / width;

		// Altura tem que seguir esta proporção
		if (ratio < 1) {
			// Only shrinks: a 752 x 200 bitmap fitted to 376 px gives ratio 0.5 and height 100. A
			// zero width on either side returns height 0.
			return (int) (height * ratio);
		} else {
			// A target at least as wide as the bitmap keeps its height, so the image is stretched
			// only horizontally: 100 x 50 drawn 300 wide stays 50 high.
			return height;
		}
	}
}
