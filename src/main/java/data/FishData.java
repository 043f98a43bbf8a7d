package data;

/**
 * The game's tables of lures, fish species and maps. Species: 0 Red Snapper, 1 Rockling,
 * 2 Humpback Grouper, 3 Grey Mullet, 4 American Eel, 5 Sea Bass, 6 Yellowfin Bream, 7 Giant
 * Trevally, 8 Flathead. Maps: 0 Harbour, 1 Coral Reef, 2 Open Sea.
 */
public final class FishData {
    public static final String[] lureNames = {
            "Silver Spoon", "Popper", "Metal Jig", "Spinner", "Soft Worm", "Crankbait",
            "Minnow Plug", "Squid Skirt", "Shrimp Fly"};

    public static final int[] lurePrices = {400, 120, 500, 150, 50, 200, 250, 300, 80};

    public static final String[] lureDescriptions = {
            "A bright spoon that flashes as it wobbles. Red Snapper and Sea Bass chase it.",
            "A floating popper that splashes on the surface. Giant Trevally strike it hard.",
            "A heavy jig that sinks fast to the bottom. The best lure for Humpback Grouper.",
            "A spinning blade that hums in the water. Bream and Sea Bass like it.",
            "A cheap soft worm. Small fish near the coast take it.",
            "A diving plug with a wide wobble. Sea Bass cannot leave it alone.",
            "A plug shaped like a small fish. Red Snapper and Flathead love it.",
            "A skirted lure for deep water. Rockling and Grouper take it.",
            "A small fly like a shrimp. Eel, Mullet and Bream bite it at once."};

    public static final String[] fishNames = {
            "Red Snapper", "Rockling", "Humpback Grouper", "Grey Mullet", "American Eel",
            "Sea Bass", "Yellowfin Bream", "Giant Trevally", "Flathead"};

    public static final String[] scientificNames = {
            "Lutjanus campechanus", "Gaidropsarus mediterraneus", "Cromileptes altivelis",
            "Mugil cephalus", "Anguilla rostrata", "Lateolabrax japonicus",
            "Acanthopagrus latus", "Caranx ignobilis", "Platycephalus indicus"};

    public static final String[] favouriteLures = {
            "Minnow Plug", "Squid Skirt", "Metal Jig", "Shrimp Fly", "Shrimp Fly", "Crankbait",
            "Shrimp Fly", "Popper", "Minnow Plug"};

    public static final String[] activePeriods = {
            "All day", "All day", "All day", "All day", "After 5 p.m.", "All day", "All day",
            "All day", "From dusk on"};

    public static final String[] activeLocations = {
            "Shallow and deep water", "Away from the coast", "Deepwater zone only",
            "Everywhere", "Coast and shallow water", "Everywhere",
            "Coast and shallow water", "Mostly deep water", "Coast and shallow water"};

    public static final String[] tabTitles = {"Harbour", "Coral Reef", "Open Sea"};

    public static final String[] tabTexts = {
            "A quiet harbour with a long coast and wide shallow water. Mullet, Bream and Eel feed here.",
            "A reef of rocks and coral with shallow and deep water side by side. Snapper and Rockling hide among the rocks.",
            "Deep water around a small island. Humpback Grouper and Giant Trevally roam here."};

    /**
     * The chance in percent that a species is met on each map.
     */
    public static final byte[][] spawnChances = {
            {30, 50, 40}, {30, 30, 40}, {10, 30, 40}, {60, 40, 20}, {40, 30, 10},
            {40, 40, 30}, {50, 30, 10}, {10, 30, 50}, {40, 30, 20}};

    /**
     * Per species, a factor out of 100 for each time slot: before 10:00, 10:00 to 16:59, and
     * 17:00 on.
     */
    public static final byte[][] timeFactors = {
            {60, 80, 60}, {70, 50, 70}, {60, 60, 60}, {80, 80, 80}, {0, 0, 100},
            {80, 50, 80}, {70, 90, 50}, {50, 70, 60}, {0, 0, 80}};

    /**
     * Per species, a factor out of 100 for each depth slot: coast, shallow water (tile 21) and
     * the deep water tiles 22 to 24.
     */
    public static final byte[][] depthFactors = {
            {0, 40, 70, 80, 60}, {0, 30, 60, 80, 90}, {0, 0, 40, 80, 100}, {90, 90, 60, 40, 30},
            {90, 70, 30, 10, 0}, {60, 80, 70, 50, 30}, {80, 80, 40, 10, 0}, {0, 10, 50, 80, 90},
            {70, 90, 60, 20, 0}};

    /**
     * The chance in percent that a fish of each species takes each lure, by lure.
     */
    public static final byte[][] catchChances = {
            {50, 10, 20, 10, 0, 40, 10, 40, 20},
            {20, 0, 10, 20, 0, 50, 20, 60, 0},
            {40, 30, 70, 0, 10, 30, 0, 50, 30},
            {30, 20, 0, 30, 10, 40, 40, 20, 20},
            {10, 30, 0, 40, 40, 10, 50, 0, 30},
            {40, 10, 20, 10, 20, 60, 20, 30, 40},
            {60, 20, 30, 10, 10, 40, 10, 40, 50},
            {30, 60, 50, 0, 20, 20, 0, 30, 10},
            {20, 20, 0, 50, 60, 20, 60, 10, 20}};
}
