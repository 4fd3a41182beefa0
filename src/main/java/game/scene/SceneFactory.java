package game.scene;

import game.Game;

/**
 * Makes the scene for a screen id. The ids that Game's own switch handles (play, pause, dialog,
 * script step, pan, choice, group, hero died) return the Game canvas itself.
 */
public final class SceneFactory {
    public static Scene create(byte id) {
        switch (id) {
            case 0:
                return new LogoScene();
            case 1:
                return new BackgroundScreen();
            case 2:
                return new MenuScene();
            case 3:
                return new LevelIntroScreen();
            case 4:
            case 7:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
                return Game.instance;
            case 5:
                return new GameScene();
            case 6:
                return new CongratsScreen();
            case 8:
                return new ExitScreen();
            case 9:
                return new HelpScreen();
            case 21:
                return new OptionScreen();
            case 22:
                return new SoundScreen();
            case 25:
                return new ScoreScene();
            case 31:
                return new LevelSelectScreen();
            case 32:
                return new LanguageScene();
            default:
                return null;
        }
    }
}
