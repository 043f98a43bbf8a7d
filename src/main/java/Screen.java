/**
 * A screen of the game: FishingMenuScreen draws and drives every menu state, FishingScreen the
 * fishing itself (state 6). They share no method name, so Game and its canvas call each screen
 * by its own names.
 */
public interface Screen {
}
