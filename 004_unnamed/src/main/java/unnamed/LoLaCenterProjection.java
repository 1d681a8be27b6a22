/*
 * Sets up a GeoMap for longitude/latitude data and fills it with a stack of drawing and labelling
 * layers. configure runs on a fresh map: it copies the shared water colour into the mask, rejects
 * maps whose maxCoord differs from one fixed value, and sets centre, start zoom and zoom bounds.
 * buildLayers then reads one DataStore and registers fills and borders first, then roads, then
 * point symbols, then text labels. Most themes appear twice, once from a dataset whose name ends
 * in 1 or 2 and once from the matching one ending in 0. Every layer shares the same ResourceCache,
 * and the static enabled flag feeds several visibility switches.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Projektion mit Mittelpunkt in Längen-/Breitengrad samt Definition der Kartenebenen.
 */
public final class LoLaCenterProjection extends TemplateLoader
{
	/**
	 * Its value is passed into setVisible on the country borders, the Transportation0 road layers
	 * and every layer styled through applyRoadClass. Whatever it holds when buildLayers runs is
	 * what those layers receive; changing it later does not touch layers that were already built
	 * through this class.
	 */
	public static boolean enabled = true;
	
	/**
	 * Passed to every layer constructor in buildLayers; this class never reads it itself.
	 */
	private final ResourceCache source;
	/**
	 * Computed once so that configure's mask colour and the water, lake and river layers in
	 * buildLayers use the identical value, 0xA5C3D7.
	 */
	private final int waterColor;

	public LoLaCenterProjection(ResourceCache source)
	{
		this.source = source;
		this.waterColor = rgb(165, 195, 215);
	}

	/**
	 * Returns a new GeoMap on each call; nothing from this projection is applied to it until
	 * configure runs.
	 */
	protected final GeoMap createValue()
	{
		return new GeoMap((byte) 0);
	}

	public final void configure(GeoMap map)
	{
		// Assigned before the unit check, so a map that is rejected still leaves with its mask
		// colour changed.
		map.maskColor = waterColor;
		// Only a map whose maxCoord equals exactly this value is accepted; any other value throws
		// IllegalArgumentException, and the perspective flag, centre and zoom below are then never
		// set.
		if (map.maxCoord != 111111111) throw new IllegalArgumentException("Cannot use LoLaCenterProjection with length unit != DEGREE");

		map.perspective = true;
		(map).setCenterX(12.00);
		(map).setCenterY(57.70);
		(map).setZoom(10000);

		// The start zoom of 10000 lies inside these bounds of 1000 to 200000000.
		map.minZoom = 1000;
		map.maxZoom = 200000000;
	}

	/**
	 * Creates every layer from one DataStore and adds each to map in the order of the blocks
	 * below. The attribute indices for FUNC_CLASS and DISPCLASS are looked up from the store's
	 * schema during this call and reused by later filters. Nothing here catches DataException, so
	 * it propagates to the caller.
	 */
	public final void buildLayers(DataStore dataStore, GeoMap map) throws DataException
	{
		// The flag comes only from the substring "OSM" anywhere in the store path, matched
		// case-sensitively; it selects the scale constants below and the TYPE numbering of the POI
		// symbols.
		boolean osm = dataStore.getPath().indexOf("OSM") >= 0;
		// Example: a path containing "OSM" gives scaleBase 35000 and scaleWorld 600000, any other
		// path gives 22000 and 0. Each Base1 layer passes scaleBase to setSelectedIndex and most
		// Base0 layers pass it to setLimit, waterLine using 6000 instead, so both halves follow
		// this one value.
		int scaleBase = osm ? 35000 : 22000;
		// scaleWorld feeds setSelectedIndex on the WorldBase0 land, lake and border layers, whose
		// setLimit is 20000000; for non-OSM stores they pass 0 there.
		int scaleWorld = osm ? 600000 : 0;

		// Colours are packed as 0xRRGGBB by rgb, e.g. landColour is 0xEBEBDC.
		int landColour = rgb(235, 235, 220);
		int waterColor = this.waterColor;
		int waterLineColour = rgb(150, 160, 200);
		int builtUpColour = rgb(225, 225, 200);
		int buildingColour = rgb(230, 215, 170);
		int buildingFill = rgb(200, 200, 200);
		int borderColour = rgb(210, 210, 210);
		int woodlandColour = rgb(215, 230, 195);
		int roadColour = rgb(240, 190, 36);
		int roadCasing = rgb(255, 245, 160);
		int parkColour = rgb(185, 220, 175);
		int parkLabelColour = rgb(200, 130, 130);
		int otherLandUseColour = rgb(215, 215, 215);
		int ferryColour = rgb(100, 160, 200);
		int railwayColour = rgb(120, 120, 120);
		int contourColour = rgb(235, 215, 170);
		int labelColour = rgb(100, 100, 100);
		int black = rgb(0, 0, 0);
		int waterLabelColour = rgb(50, 50, 130);
		int otherLandLabelColour = rgb(100, 100, 100);
		int otherParkLabelColour = rgb(50, 130, 50);

		int roadLabelColour = rgb(100, 100, 100);
		int roadNameColour = rgb(0, 0, 0);
		int ferryLabelColour = rgb(80, 80, 80);
		int poiLabelColour = rgb(80, 80, 80);

		// The trailing slash lets symbol file names such as "reddot.png" be appended directly.
		String baseDir = LocagoAppController.getSymbolsUrl()+"/";

		int baseFace = Font.FACE_PROPORTIONAL;

		// Size 0 is the MIDP value of Font.SIZE_MEDIUM, so the plain and bold faces are
		// medium-sized while the three others request Font.SIZE_SMALL.
		FontStyle plainFont = new FontStyle(Font.getFont(baseFace, Font.STYLE_PLAIN, 0));
		FontStyle boldFont = new FontStyle(Font.getFont(baseFace, Font.STYLE_BOLD, 0));
		FontStyle smallPlainFont = new FontStyle(Font.getFont(baseFace, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		FontStyle smallItalicFont = new FontStyle(Font.getFont(baseFace, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		FontStyle smallBoldFont = new FontStyle(Font.getFont(baseFace, Font.STYLE_BOLD, Font.SIZE_SMALL));

		// Keys and attribute names are paired by index, e.g. "city" with "NAME" and "state" with
		// "STATE"; setOptions receives both arrays together, so keep their order and length in
		// step.
		String[] adminKeys = {"state", "country"};
		String[] adminNames = {"NAME", "COUNTRY"};
		String[] cityKeys = {"city", "state", "country"};
		String[] cityNames = {"NAME", "STATE", "COUNTRY"};
		String[] streetKeys = {"street"};
		String[] streetNames = {"NAME"};

		// The WorldBase1 layers pass 20000000 to setSelectedIndex, the same value the WorldBase0
		// layers below pass to setLimit, so the two world tiers are keyed to one shared value.
		Layer worldLand = new PathLayer(dataStore, "WorldBase1", "Land", source, landColour);
		{
			worldLand.setSelectedIndex(20000000);
			worldLand.setScale(0.5);
			worldLand.setMaxLevel(2);
			worldLand.getDataset().setMode();
			worldLand.getDataset().resetLevel();
			map.addLayer(worldLand);
		}

		Layer worldBorder = new StyledLayer(
			dataStore, "WorldBase1", "Border", source, 1, borderColour);
		{
			worldBorder.setSelectedIndex(20000000);
			worldBorder.setScale(0.5);
			map.addLayer(worldBorder);
		}

		PathLayer worldLand2 = new PathLayer(dataStore, "WorldBase0", "Land", source, landColour);
		{
			worldLand2.setSelectedIndex(scaleWorld);
			worldLand2.setLimit(20000000);
			worldLand2.setScale(1.0);
			worldLand2.getDataset().setMode();
			worldLand2.getDataset().resetLevel();
			map.addLayer(worldLand2);
		}

		PathLayer worldLake = new PathLayer(dataStore, "WorldBase0", "Lake", source, waterColor);
		{
			worldLake.setSelectedIndex(scaleWorld);
			worldLake.setLimit(20000000);
			worldLake.setScale(1.0);
			map.addLayer(worldLake);
		}

		StyledLayer worldBorder2 = new StyledLayer(dataStore, "WorldBase0", "Border", source, 1, borderColour);
		{
			worldBorder2.setSelectedIndex(scaleWorld);
			worldBorder2.setLimit(20000000);
			worldBorder2.setScale(1.0);
			map.addLayer(worldBorder2);
		}

		StyledLayer worldStateBorder = new StyledLayer(dataStore, "WorldBase0", "StateBorder", source, 1, borderColour);
		{
			worldStateBorder.setSelectedIndex(scaleWorld);
			worldStateBorder.setLimit(20000000);
			worldStateBorder.setScale(1.0);
			map.addLayer(worldStateBorder);
		}

		// Each Base1 theme repeats setSelectedIndex(scaleBase), setLimit(600000) and
		// setScale(2.5); this one also attaches the state/country label options.
		PathLayer admArea = new PathLayer(dataStore, "Base1", "AdmArea", source, landColour);
		{
			admArea.setSelectedIndex(scaleBase);
			admArea.setLimit(600000);
			admArea.setScale(2.5);
			admArea.setMaxLevel(3);
			admArea.getDataset().setMode();
			admArea.setOptions(adminKeys, adminNames);
			map.addLayer(admArea);
		}
		PathLayer woodland = new PathLayer(dataStore, "Base1", "Woodland", source, woodlandColour);
		{
			woodland.setSelectedIndex(scaleBase);
			woodland.setLimit(600000);
			woodland.setScale(2.5);
			map.addLayer(woodland);
		}
		PathLayer builtUp = new PathLayer(dataStore, "Base1", "BuiltUpArea", source, builtUpColour);
		{
			builtUp.setSelectedIndex(scaleBase);
			builtUp.setLimit(600000);
			builtUp.setMaxLevel(3);
			builtUp.setScale(2.5);
			map.addLayer(builtUp);
		}
		PathLayer otherPark = new PathLayer(dataStore, "Base1", "OtherPark", source, parkColour);
		{
			otherPark.setSelectedIndex(scaleBase);
			otherPark.setLimit(600000);
			otherPark.setScale(2.5);
			map.addLayer(otherPark);
		}
		PathLayer otherLandUse = new PathLayer(dataStore, "Base1", "OtherLandUse", source, otherLandUseColour);
		{
			otherLandUse.setSelectedIndex(scaleBase);
			otherLandUse.setLimit(600000);
			otherLandUse.setScale(2.5);
			map.addLayer(otherLandUse);
		}
		PathLayer water = new PathLayer(dataStore, "Base1", "Water", source, waterColor);
		{
			water.setSelectedIndex(scaleBase);
			water.setLimit(600000);
			water.setMaxLevel(3);
			water.setScale(2.5);
			map.addLayer(water);
		}
		StyledLayer river = new StyledLayer(dataStore, "Base1", "River", source, 1, waterColor);
		{
			river.setSelectedIndex(scaleBase);
			river.setLimit(600000);
			river.setScale(2.5);
			map.addLayer(river);
		}
		StyledLayer stateBorder = new StyledLayer(dataStore, "Base1", "StateBorder", source, 1, borderColour);
		{
			stateBorder.setSelectedIndex(scaleBase);
			stateBorder.setLimit(600000);
			stateBorder.setScale(2.5);
			stateBorder.setMaxLevel(3);
			map.addLayer(stateBorder);
		}
		// The fifth constructor argument is 4 here, against 1 for the other border lines, and
		// visibility follows the static enabled flag.
		StyledLayer countryBorder = new StyledLayer(dataStore, "Base1", "CountryBorder", source, 4, borderColour);
		{
			countryBorder.setVisible(enabled);
			countryBorder.setSelectedIndex(scaleBase);
			countryBorder.setLimit(600000);
			countryBorder.setMaxLevel(3);
			countryBorder.setScale(2.5);
			map.addLayer(countryBorder);
		}

		// Base0 counterparts use setMaxLevel(0) and setLimit(scaleBase) instead of
		// setSelectedIndex, and this one takes the city/state/country options rather than
		// state/country.
		PathLayer admArea2 = new PathLayer(dataStore, "Base0", "AdmArea", source, landColour);
		{
			admArea2.setMaxLevel(0);
			admArea2.setLimit(scaleBase);
			admArea2.getDataset().setMode();
			admArea2.setOptions(cityKeys, cityNames);
			map.addLayer(admArea2);
		}
		PathLayer woodland2 = new PathLayer(dataStore, "Base0", "Woodland", source, woodlandColour);
		{
			woodland2.setMaxLevel(0);
			((Widget) woodland2).setLimit(scaleBase);
			map.addLayer((Widget) woodland2);
		}
		PathLayer builtUp2 = new PathLayer(dataStore, "Base0", "BuiltUpArea", source, builtUpColour);
		{
			builtUp2.setMaxLevel(0);
			((Widget) builtUp2).setLimit(scaleBase);
			map.addLayer((Widget) builtUp2);
		}
		PathLayer otherPark2 = new PathLayer(dataStore, "Base0", "OtherPark", source, parkColour);
		{
			otherPark2.setMaxLevel(0);
			((Widget) otherPark2).setLimit(scaleBase);
			map.addLayer((Widget) otherPark2);
		}
		PathLayer otherLandUse2 = new PathLayer(dataStore, "Base0", "OtherLandUse", source, otherLandUseColour);
		{
			otherLandUse2.setMaxLevel(0);
			((Widget) otherLandUse2).setLimit(scaleBase);
			map.addLayer((Widget) otherLandUse2);
		}
		PathLayer water2 = new PathLayer(dataStore, "Base0", "Water", source, waterColor);
		{
			water2.setMaxLevel(0);
			((Widget) water2).setLimit(scaleBase);
			map.addLayer((Widget) water2);
		}
		// Reads the Water class a second time, drawn as a StyledLayer in waterLineColour with a
		// limit of 6000 instead of scaleBase.
		StyledLayer waterLine = new StyledLayer(dataStore, "Base0", "Water", source, 1, waterLineColour);
		{
			waterLine.setMaxLevel(0);
			waterLine.setLimit(6000);
			waterLine.getDataset().setMode();
			// The cursor chain is built inside-out: the "rings" cursor wraps null, the "links"
			// cursor wraps it, and the outer cursor goes into a TileIterator that becomes the
			// filter; prepare() is called only after the chain is set.
			LinkRefCursor links = new LinkRefCursor(null, "rings");
			links = new LinkRefCursor(links, "links");
			waterLine.setFilterChain(new TileIterator(links));
			waterLine.prepare();
			map.addLayer(waterLine);
		}
		StyledLayer river2 = new StyledLayer(dataStore, "Base0", "River", source, 1, waterColor);
		{
			river2.setMaxLevel(0);
			((Widget) river2).setLimit(scaleBase);
			map.addLayer((Widget) river2);
		}
		// Declared as Widget and created with setEnabled(false), as is the building layer below.
		Widget contour = new StyledLayer(dataStore, "Elevation", "ElevationContour", source, 1, contourColour);
		{
			contour.setEnabled(false);
			contour.setSelectedIndex(20000);
			contour.setLimit(400000);
			map.addLayer(contour);
		}
		PathLayer building = new PathLayer(dataStore, "CityMap", "Building", source, buildingFill);
		{
			building.setEnabled(false);
			building.setScale(0.5);
			building.setLimit(8000);
			building.getDataset().setMode();
			// putColour maps BUILDCLASS value 2 to buildingColour, while buildingFill is the
			// colour given at construction.
			building.setStyleKey("BUILDCLASS");
			building.putColour(2, buildingColour);
			map.addLayer(building);
		}
		StyledLayer stateBorder2 = new StyledLayer(dataStore, "Base0", "StateBorder", source, 1, borderColour);
		{
			stateBorder2.setMaxLevel(0);
			((Widget) stateBorder2).setLimit(scaleBase);
			map.addLayer((Widget) stateBorder2);
		}
		StyledLayer countryBorder2 = new StyledLayer(dataStore, "Base0", "CountryBorder", source, 4, borderColour);
		{
			countryBorder2.setVisible(enabled);
			countryBorder2.setMaxLevel(0);
			countryBorder2.setLimit(scaleBase);
			map.addLayer(countryBorder2);
		}

		StyledLayer road1 = new StyledLayer(dataStore, "Transportation2", "Road", source, 1, roadColour);
		{
			road1.setScale(1.5);
			road1.setSelectedIndex(300000);
			road1.setLimit(40000000);
			// With 1, 1, 1 every FUNC_CLASS from 0 to 4 gets the same first value, and classes 5
			// to 7 get white.
			applyRoadClass(road1, 1, 1, 1, roadColour, roadCasing, rgb(255, 255, 255));
			road1.getDataset().setMode();
			map.addLayer(road1);
		}
		StyledLayer ferry = new StyledLayer(dataStore, "Transportation1", "Ferry", source, 1, ferryColour);
		{
			ferry.setScale(2.0);
			((Widget) ferry).setSelectedIndex(40000);
			((Widget) ferry).setLimit(100000);
			map.addLayer((Widget) ferry);
		}
		StyledLayer railway = new StyledLayer(dataStore, "Transportation1", "Railway", source, 1,railwayColour);
		{
			railway.setScale(2.0);
			railway.setSelectedIndex(40000);
			railway.setLimit(300000);
			railway.getDataset().setMode();
			map.addLayer(railway);
		}
		StyledLayer road2 = new StyledLayer(dataStore, "Transportation1", "Road", source, 1, 0xff0000);
		{
			road2.setScale(2.0);
			road2.setMaxLevel(2);
			// Traced through applyRoadClass(3, 2, 1): FUNC_CLASS 0 and 1 get 3 with roadColour, 2
			// gets 3 with roadCasing, 3 gets 2, 4 gets 1, and 5 to 7 get 1 in white.
			applyRoadClass(road2, 3, 2, 1, roadColour, roadCasing, rgb(255, 255, 255));
			road2.setSelectedIndex(40000);
			road2.setLimit(300000);
			road2.setOptions(streetKeys, streetNames);
			road2.setVisible(enabled);
			road2.setOptions(streetKeys, streetNames);
			map.addLayer(road2);
		}
		StyledLayer ferry2 = new StyledLayer(dataStore, "Transportation0", "Ferry", source, 1, ferryColour);
		{
			ferry2.setScale(0.5);
			ferry2.setLimit(40000);
			ferry2.setMaxLevel(1);
			ferry2.prepare();
			ferry2.getDataset().setMode();
			map.addLayer(ferry2);
		}
		StyledLayer railway2 = new StyledLayer(dataStore, "Transportation0", "Railway", source, 1, railwayColour);
		{
			railway2.setScale(0.5);
			railway2.setLimit(40000);
			railway2.setMaxLevel(1);
			railway2.prepare();
			map.addLayer(railway2);
		}

		StyledLayer otherRoad2 = new StyledLayer(dataStore, "Transportation0", "OtherRoad", source, 1, rgb(255, 255, 255));
		{
			otherRoad2.setScale(0.5);
			((Widget) otherRoad2).setLimit(12000);
			((Widget) otherRoad2).prepare();
			((Widget) otherRoad2).setOptions(streetKeys, streetNames);
			map.addLayer((Widget) otherRoad2);
		}

		// Attribut-ID der Straßenklasse, wird von mehreren Filtern gemeinsam genutzt
		short funcClass;
		// The fifth argument is 9 here and 11 for road4 and road5, against 1 on most other line
		// layers.
		StyledLayer road3 = new StyledLayer(dataStore, "Transportation0", "Road", source, 9, rgb(255, 255, 255));
		{
			road3.setVisible(enabled);
			// funcClass is assigned only here and read by road4, road5 and roadName2, so this
			// block must stay ahead of them; moving it after them fails Java's definite-assignment
			// check.
			funcClass = road3.getDataset().getClassByName("Road").getComponentIndex("FUNC_CLASS");
			CategoryFilter cats = new CategoryFilter(funcClass);
			// Categories 0 to 4 are switched off, so among classes 0 to 7 this layer keeps 5, 6
			// and 7.
			cats.setCategoryEnabled((short)0, false);
			cats.setCategoryEnabled((short)1, false);
			cats.setCategoryEnabled((short)2, false);
			cats.setCategoryEnabled((short)3, false);
			cats.setCategoryEnabled((short)4, false);
			road3.setFilterChain(cats);
			road3.setMaxLevel(0);
			road3.setLimit(6000);
			road3.setOptions(streetKeys, streetNames);
			map.addLayer(road3);
		}
		StyledLayer road4 = new StyledLayer(dataStore, "Transportation0", "Road", source, 11, roadCasing);
		{
			road4.setVisible(enabled);
			CategoryFilter cats = new CategoryFilter(funcClass);
			// Among classes 0 to 7 this layer keeps 2, 3 and 4 and road5 keeps 0 and 1, so
			// together with road3 each class is claimed by exactly one of the three filtered
			// layers.
			cats.setCategoryEnabled((short)0, false);
			cats.setCategoryEnabled((short)1, false);
			cats.setCategoryEnabled((short)5, false);
			cats.setCategoryEnabled((short)6, false);
			cats.setCategoryEnabled((short)7, false);
			road4.setFilterChain(cats);
			road4.setMaxLevel(0);
			road4.setLimit(6000);
			road4.setOptions(streetKeys, streetNames);
			map.addLayer(road4);
		}
		StyledLayer road5 = new StyledLayer(dataStore, "Transportation0", "Road", source, 11, roadColour);
		{
			road5.setVisible(enabled);
			CategoryFilter cats = new CategoryFilter(funcClass);
			cats.setCategoryEnabled((short)2, false);
			cats.setCategoryEnabled((short)3, false);
			cats.setCategoryEnabled((short)4, false);
			cats.setCategoryEnabled((short)5, false);
			cats.setCategoryEnabled((short)6, false);
			cats.setCategoryEnabled((short)7, false);
			road5.setFilterChain(cats);
			road5.setMaxLevel(0);
			road5.setLimit(6000);
			road5.setOptions(streetKeys, streetNames);
			map.addLayer(road5);
		}
		StyledLayer road6 = new StyledLayer(dataStore, "Transportation0", "Road", source, 1, 0xff0000);
		{
			road6.setVisible(enabled);
			road6.setMaxLevel(1);
			// With 5, 5, 5 classes 0 to 4 all get 5, while 5 to 7 get 1 in white.
			applyRoadClass(road6, 5, 5, 5, roadColour, roadCasing, rgb(255, 255, 255));
			road6.setScale(0.3);
			road6.setSelectedIndex(6000);
			road6.setLimit(40000);
			road6.setOptions(streetKeys, streetNames);
			road6.setVisible(enabled);
			map.addLayer(road6);
		}

		RemoteImage builtUpPoint = new RemoteImage(dataStore, "WorldBase0", "BuiltUpPoint", source);
		{
			builtUpPoint.setSelectedIndex(600000);
			// One default symbol is loaded for every feature of this class.
			builtUpPoint.loadDefaultSymbol(baseDir+"reddot.png");
			builtUpPoint.setLimit(20000000);
			builtUpPoint.setScale(0.8);
			map.addLayer(builtUpPoint);
		}

		RemoteImage poi = new RemoteImage(dataStore, "Base0", "POI", source);
		{
			poi.setLimit(scaleBase);
			poi.setMaxLevel(0);
			poi.setSymbolName("TYPE");
			// Symbols are picked by the TYPE attribute; index -1 gets smallsquare.png, and the
			// other indices depend on the store.
			poi.loadSymbolAt(-1, baseDir+"smallsquare.png");

			// The same pictures sit at different TYPE numbers per store: busstop.png at 1 for an
			// OSM path and 5 otherwise, train.png at 5 and 7 against 33 and 32.
			poi.loadSymbolAt(osm ? 0 : 1, baseDir+"plane.png");

			poi.loadSymbolAt(osm ? 5 : 33, baseDir+"train.png");
			poi.loadSymbolAt(osm ? 1 : 5, baseDir+"busstop.png");
			poi.loadSymbolAt(osm ? 2 : 13, baseDir+"ferry.png");
			poi.loadSymbolAt(osm ? 4 : 35, baseDir+"t.png");
			poi.loadSymbolAt(osm ? 7 : 32, baseDir+"train.png");
			// OSM stores add busstop.png at 3, 6 and 8; other stores add train.png at 34.
			if (osm)
			{
				poi.loadSymbolAt(3, baseDir+"busstop.png");
				poi.loadSymbolAt(6, baseDir+"busstop.png");
				poi.loadSymbolAt(8, baseDir+"busstop.png");
			}
			else
			{
				poi.loadSymbolAt(34, baseDir+"train.png");
			}
			map.addLayer(poi);
		}

		LabelLayer countryPoint1 = new LabelLayer(
			dataStore, "WorldBase1", "CountryPoint", source, "name", labelColour, smallBoldFont, false);
		{
			// This pairs with countryPoint2, which passes 20000000 to setLimit where this one
			// passes it to setSelectedIndex, matching the two world area tiers.
			countryPoint1.setSelectedIndex(20000000);
			countryPoint1.setScale(0.5);
			countryPoint1.setSpacing((short)22);
			countryPoint1.setLabelMode(MoveTable.WIDE_TABLE);
			map.addLayer(countryPoint1);
		}

		LabelLayer countryPoint2 = new LabelLayer(
			dataStore, "WorldBase0", "CountryPoint", source, "name", labelColour, boldFont, false);
		{
			countryPoint2.setSelectedIndex(600000);
			countryPoint2.setLimit(20000000);
			countryPoint2.setScale(1.0);
			countryPoint2.setSpacing((short)22);
			countryPoint2.setLabelMode(MoveTable.WIDE_TABLE);
			map.addLayer(countryPoint2);
		}

		LabelLayer statePoint = new LabelLayer(
			dataStore, "WorldBase0", "StatePoint", source, "name", labelColour, boldFont, false);
		{
			statePoint.setSelectedIndex(600000);
			statePoint.setLimit(20000000);
			statePoint.setScale(1.0);
			statePoint.setSpacing((short)17);
			statePoint.setLabelMode(MoveTable.WIDE_TABLE);
			map.addLayer(statePoint);
		}

		LabelLayer builtUpPointLabel = new LabelLayer(
			dataStore, "WorldBase0", "BuiltUpPoint", source, "name", black, smallBoldFont, false);
		{
			builtUpPointLabel.setSelectedIndex(600000);
			builtUpPointLabel.setLimit(20000000);
			builtUpPointLabel.setScale(0.9);
			builtUpPointLabel.setSpacing((short)17);
			builtUpPointLabel.setLabelMode(MoveTable.WIDE_TABLE);
			map.addLayer(builtUpPointLabel);
		}

		// Attribut-ID der Anzeigeklasse, wird von beiden Siedlungsfiltern genutzt
		short category;
		LabelLayer settlement = new LabelLayer(
			dataStore, "Base1", "SettlementCenter", source, "NAME", 0, boldFont, false);
		{
			settlement.setSelectedIndex(scaleBase);
			settlement.setLimit(600000);
			settlement.setScale(2.5);
			settlement.setMaxLevel(3);
			settlement.setLabelMode(MoveTable.WIDE_TABLE);
			settlement.setSpacing((short)18);

			// category is assigned only here and read again by settlement2, so this block must
			// come first. Categories 9 to 12 are switched off here and 0 to 8 in settlement2, so
			// among DISPCLASS 0 to 12 the bold and the plain layer split the values with no
			// overlap.
			category = settlement.getDataset().getClassByName("SettlementCenter").getComponentIndex("DISPCLASS");
			CategoryFilter cats = new CategoryFilter(category);
			cats.setCategoryEnabled((short)9, false);
			cats.setCategoryEnabled((short)10, false);
			cats.setCategoryEnabled((short)11, false);
			cats.setCategoryEnabled((short)12, false);
			settlement.setFilterChain(cats);
			map.addLayer(settlement);
		}
		LabelLayer settlement2 = new LabelLayer(
			dataStore, "Base1", "SettlementCenter", source, "NAME", 0, plainFont, false);
		{
			settlement2.setSelectedIndex(scaleBase);
			settlement2.setLimit(600000);
			settlement2.setScale(2.5);
			settlement2.setMaxLevel(3);
			settlement2.setLabelMode(MoveTable.WIDE_TABLE);
			settlement2.setSpacing((short)17);

			CategoryFilter cats = new CategoryFilter(category);
			cats.setCategoryEnabled((short)0, false);
			cats.setCategoryEnabled((short)1, false);
			cats.setCategoryEnabled((short)2, false);
			cats.setCategoryEnabled((short)3, false);
			cats.setCategoryEnabled((short)4, false);
			cats.setCategoryEnabled((short)5, false);
			cats.setCategoryEnabled((short)6, false);
			cats.setCategoryEnabled((short)7, false);
			cats.setCategoryEnabled((short)8, false);
			settlement2.setFilterChain(cats);
			map.addLayer(settlement2);
		}
		LabelLayer settlement3 = new LabelLayer(
			dataStore, "Base0", "SettlementCenter", source, "NAME", black, boldFont, false);
		{
			// Base0 has a single settlement layer, with no DISPCLASS filter.
			settlement3.setLimit(scaleBase);
			settlement3.setLabelMode(MoveTable.WIDE_TABLE);
			settlement3.setSpacing((short)18);
			settlement3.setMaxLevel(0);
			map.addLayer(settlement3);
		}

		LabelLayer poiLabel = new LabelLayer(
			dataStore, "Base0", "POI", source, "NAME", poiLabelColour, smallItalicFont, false);
		{
			poiLabel.setLimit(scaleBase);
			// MoveTable.DEFAULT_TABLE is used only here.
			poiLabel.setLabelMode(MoveTable.DEFAULT_TABLE);
			poiLabel.setSpacing((short)8);
			poiLabel.setMaxLevel(0);
			map.addLayer(poiLabel);
		}

		LabelLayer waterLabel = new LabelLayer(
			dataStore, "Base1", "Water", source, "NAME", waterLabelColour, smallItalicFont, false);
		{
			waterLabel.setSelectedIndex(scaleBase);
			waterLabel.setLimit(600000);
			waterLabel.setScale(3.75);
			waterLabel.setLabelMode(MoveTable.WIDE_TABLE);
			waterLabel.setSpacing((short)4);
			map.addLayer(waterLabel);
		}
		LabelLayer otherLandLabel = new LabelLayer(
			dataStore, "Base1", "OtherLandUse", source, "NAME", otherLandLabelColour, smallItalicFont, false);
		{
			otherLandLabel.setSelectedIndex(scaleBase);
			otherLandLabel.setLimit(600000);
			otherLandLabel.setScale(7.5);
			otherLandLabel.setLabelMode(MoveTable.WIDE_TABLE);
			otherLandLabel.setSpacing((short)5);
			map.addLayer(otherLandLabel);
		}
		LabelLayer parkLabel = new LabelLayer(
			dataStore, "Base1", "Park", source, "NAME", parkLabelColour, smallItalicFont, false);
		{
			parkLabel.setSelectedIndex(scaleBase);
			parkLabel.setLimit(600000);
			parkLabel.setScale(2.5);
			parkLabel.setLabelMode(MoveTable.WIDE_TABLE);
			parkLabel.setSpacing((short)5);
			map.addLayer(parkLabel);
		}
		LabelLayer otherParkLabel = new LabelLayer(
			dataStore, "Base1", "OtherPark", source, "NAME", otherParkLabelColour, smallItalicFont, false);
		{
			otherParkLabel.setSelectedIndex(scaleBase);
			otherParkLabel.setLimit(600000);
			otherParkLabel.setScale(7.5);
			otherParkLabel.setLabelMode(MoveTable.WIDE_TABLE);
			otherParkLabel.setSpacing((short)5);
			map.addLayer(otherParkLabel);
		}
		LabelLayer waterLabel2 = new LabelLayer(
			dataStore, "Base0", "Water", source, "NAME", waterLabelColour, smallItalicFont, false);
		{
			waterLabel2.setLimit(scaleBase);
			waterLabel2.setScale(2.5);
			waterLabel2.setLabelMode(MoveTable.WIDE_TABLE);
			waterLabel2.setSpacing((short)4);
			waterLabel2.setMaxLevel(0);
			map.addLayer(waterLabel2);
		}
		LabelLayer otherLandLabel2 = new LabelLayer(
			dataStore, "Base0", "OtherLandUse", source, "NAME", otherLandLabelColour, smallItalicFont, false);
		{
			otherLandLabel2.setLimit(scaleBase);
			// The Base0 land-use and park labels use MoveTable.NARROW_TABLE where their Base1
			// counterparts use WIDE_TABLE.
			otherLandLabel2.setLabelMode(MoveTable.NARROW_TABLE);
			otherLandLabel2.setSpacing((short)5);
			otherLandLabel2.setMaxLevel(0);
			map.addLayer(otherLandLabel2);
		}
		LabelLayer parkLabel2 = new LabelLayer(
			dataStore, "Base0", "Park", source, "NAME", parkLabelColour, smallItalicFont, false);
		{
			parkLabel2.setLimit(scaleBase);
			parkLabel2.setLabelMode(MoveTable.NARROW_TABLE);
			parkLabel2.setSpacing((short)5);
			parkLabel2.setMaxLevel(0);
			map.addLayer(parkLabel2);
		}
		LabelLayer otherParkLabel2 = new LabelLayer(
			dataStore, "Base0", "OtherPark", source, "NAME", otherParkLabelColour, smallItalicFont, false);
		{
			otherParkLabel2.setLimit(scaleBase);
			otherParkLabel2.setLabelMode(MoveTable.NARROW_TABLE);
			otherParkLabel2.setSpacing((short)5);
			otherParkLabel2.setMaxLevel(0);
			map.addLayer(otherParkLabel2);
		}

		LabelLayer roadRef = new LabelLayer(
			dataStore, "Transportation1", "Road", source, "ROUTE_NUMBER", roadLabelColour, boldFont, false);
		{
			roadRef.setMaxLevel(2);
			roadRef.setScale(2.0);
			// ROUTE_NUMBER labels use the same setSelectedIndex/setLimit pair as road2, and
			// roadRef2 below the same limit as road6.
			roadRef.setSelectedIndex(40000);
			roadRef.setLimit(300000);
			roadRef.setSpacing((short)12);
			roadRef.setLabelMode(MoveTable.WIDE_TABLE);
			map.addLayer(roadRef);
		}
		LabelLayer roadRef2 = new LabelLayer(
			dataStore, "Transportation0", "Road", source, "ROUTE_NUMBER", roadLabelColour, boldFont, false);
		{
			roadRef2.setScale(0.5);
			roadRef2.setMaxLevel(1);
			roadRef2.setLimit(40000);
			roadRef2.setSpacing((short)12);
			roadRef2.setLabelMode(MoveTable.WIDE_TABLE);
			map.addLayer(roadRef2);
		}
		LabelLayer roadName = new LabelLayer(
			dataStore, "Transportation0", "Road", source, "NAME", roadNameColour, smallPlainFont, true);
		{
			// The last constructor argument is true only for the road, other-road and ferry name
			// layers; each road-name layer gets its own UppercaseFormatter.
			roadName.setMaxLevel(1);
			roadName.setLimit(20000);
			roadName.setLabelPlacer(new UppercaseFormatter());
			map.addLayer(roadName);
		}
		LabelLayer roadName2 = new LabelLayer(
			dataStore, "Transportation0", "Road", source, "NAME", roadNameColour, smallPlainFont, true);
		{
			roadName2.setMaxLevel(1);
			// Picks up at 20000, the value roadName passes to setLimit, and filters FUNC_CLASS 4
			// to 7 out using the shared funcClass index.
			roadName2.setSelectedIndex(20000);
			roadName2.setLimit(40000);
			roadName2.setLabelPlacer(new UppercaseFormatter());
			CategoryFilter cats = new CategoryFilter(funcClass);
			cats.setCategoryEnabled((short)4, false);
			cats.setCategoryEnabled((short)5, false);
			cats.setCategoryEnabled((short)6, false);
			cats.setCategoryEnabled((short)7, false);
			roadName2.setFilterChain(cats);
			map.addLayer(roadName2);
		}
		LabelLayer otherRoadLabel = new LabelLayer(
			dataStore, "Transportation0", "OtherRoad", source, "NAME", roadNameColour, smallPlainFont, true);
		{
			otherRoadLabel.setLimit(10000);
			otherRoadLabel.setScale(2.0);
			otherRoadLabel.setSpacing((short)8);
			map.addLayer(otherRoadLabel);
		}
		LabelLayer ferryName = new LabelLayer(
			dataStore, "Transportation0", "Ferry", source, "NAME", ferryLabelColour, smallPlainFont, true);
		{
			ferryName.setLimit(40000);
			map.addLayer(ferryName);
		}
	}

	/**
	 * Packs three components as 0xRRGGBB with no masking, so each must stay within 0 to 255 or it
	 * would overlap the next field. Example: rgb(240, 190, 36) is 0xF0BE24.
	 */
	private static int rgb(int r, int g, int b)
	{
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * Sets FUNC_CLASS as the styling attribute and one range per class 0 to 7: classes 0 and 1
	 * take (w0, c0), 2 takes (w0, c1), 3 takes (w1, c1), 4 takes (w2, c1), and 5 to 7 take (1,
	 * c2). It also sets visibility from enabled.
	 */
	private static void applyRoadClass(StyledLayer line, int w0, int w1, int w2, int c0, int c1, int c2)
	{
		line.setVisible(enabled);
		line.setValue("FUNC_CLASS");
		line.setRange(0, w0, c0);
		line.setRange(1, w0, c0);
		line.setRange(2, w0, c1);
		line.setRange(3, w1, c1);
		line.setRange(4, w2, c1);
		line.setRange(5, 1, c2);
		line.setRange(6, 1, c2);
		line.setRange(7, 1, c2);
	}
}
