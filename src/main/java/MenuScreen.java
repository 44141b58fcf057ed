/**
 * Menu screen for the game.
 */
public final class MenuScreen implements EffectCallback {

    /**
     * Owning screen; its currentScreen selects the branch in onStart, onUpdate, onPaint and
     * onKeyPressed, and every transition here goes through its setScreen. syncSettings also writes
     * its frameTime and updatesPerFrame.
     */
    private GameScreen screen;

    /**
     * Each font is a copy() of the shared font, so the constructor can give each one its own
     * shadow and colors. menuFont draws the soft-key labels and supplies the line height used in
     * layout.
     */
    private BitmapFont menuFont;
    /**
     * pauseFont draws the pause screen and the scrolling help and about text.
     */
    private BitmapFont pauseFont;
    /**
     * hintFont draws the single centered item on the main and settings screens and the blinking
     * prompt.
     */
    private BitmapFont hintFont;

    /**
     * Holds quality and speed. It is loaded in the constructor and saved whenever quality changes
     * on the settings screen.
     */
    private SaveData saveData;

    /**
     * Has two uses. On screen 2 it is a blink cycle from 0 to 9. On screens 7 and 8 it is the
     * repeat timer for held scroll keys.
     */
    private int frameCounter;

    /**
     * Geometry of the help and about text panel. panelHeight also sets how many lines fit.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;

    /**
     * On the list menus this is the item being shown. On screens 7 and 8 it is the first visible
     * text line.
     */
    private int selectedIndex;
    /**
     * Built by onStart for the current screen. It holds either selectable labels, which the key
     * handlers compare by exact text, or wrapped text lines.
     */
    private String[] menuItems;
    /**
     * The number of text lines that fit in the panel. onUpdate uses it as the scroll limit, and
     * paintList recomputes it on every paint.
     */
    private int visibleItemCount;

    /**
     * arrowX and textY place the arrows and the centered item. arrowOffset moves both arrows
     * further away from the text.
     */
    private byte arrowX;
    private byte textY;
    private byte arrowOffset;

    /**
     * Set on press in onScrollKey and cleared on release in onKeyReleased. While a flag is set,
     * onUpdate keeps scrolling.
     */
    private boolean scrollUpHeld;
    private boolean scrollDownHeld;

    /**
     * Splash animation state on screen 1. stateStep runs 0, 60, 61, 62. stepCounter times each
     * step. slideDone is a 0/1 flag during step 61 and then counts to 20 in step 62.
     */
    private int stateStep;
    private int stepCounter;
    private int slideDone;

    public MenuScreen(GameScreen screen, SaveData saveData) {

        menuFont = GameScreen.fontData.copy();
        hintFont = GameScreen.fontData.copy();
        pauseFont = GameScreen.fontData.copy();
        frameCounter = 0;
        panelWidth = 156;
        panelHeight = 183;
        panelX = 10;
        panelY = 5;
        this.screen = screen;
        this.saveData = saveData;
        menuFont.shadowColor = 0xffeeee;
        menuFont.shadow = true;
        hintFont.shadowColor = 0xeeeeee;
        hintFont.shadow = true;
        menuFont.textColor = 0x909090;
        pauseFont.shadowColor = 0x0;
        // One line per font height plus one pixel of spacing. For example, a font height of 11
        // gives 183 / 12 = 15 lines.
        visibleItemCount = panelHeight / (menuFont.height + 1);
        arrowX = 83;
        textY = 40;
        // Load must come before syncSettings, which reads the loaded quality to set speed and
        // frame timing.
        saveData.load();
        syncSettings();
    }

    /**
     * Prepares the content of the screen that was just entered. It replaces menuItems, adjusts
     * font shadows and starts sound or the splash animation, depending on the screen.
     */
    public final void onStart() {
        switch (screen.currentScreen) {
            case 8: // '\b'
                // Wraps the text to panelWidth - 15 = 141 pixels, giving one array entry per line
                // for paintList.
                menuItems = GameScreen.fontData.wrapText(("模拟都市之梦幻乐园\n" + "版本: V 1.0.0\n" + "中国大陆地区由示例科技独家发行\n\n" + "(C)示例工作室 2005\n" + "Power by EXAMPLESOFT").toCharArray(), panelWidth - 15);
                break;

            case 7: // '\007'
                menuItems = GameScreen.fontData.wrapText(("游戏描述:\n" + "要成为梦幻都市的市长，你需要达到每关订下的目标。浏览目录，建设各项设施，包括激纷娱乐、购物天堂及全日美食系列的建设，满足市民的欲望。选择建设后，利用游标选取合适的范围开始建设。每个月你会收到市镇的报告，列明你当时的财政、人口、卫生及治安的状况。游戏详情请浏览手机网站 wap.publisher.example 或 www.publisher.example 网站\n\n" + "游戏操作方法:\n" + "2/ 上: 把光标向上移\n" + "8/ 下: 把光标向下移\n" + "4/ 左: 把光标向左移\n" + "6/ 右: 把光标向右移\n" + "5/ 确定:  确定\n" + "0: 取消\n\n" + "捷径:\n" + "0: 速度目录\n" + "*: 报告\n" + "7: 详细资料\n\n\n" + "游戏中，\n" + "功能左键：返回主菜单\n" + "功能右键：弹出菜单\n\n" + "客服电话：\n" + "000-00000000\n" + "客服Email：\n" + "help@publisher.example").toCharArray(), panelWidth - 15);
                break;

            case 6: // '\006'
                // Darkens the menuFont shadow for this screen. The change stays on the font
                // afterwards, because nothing here restores it.
                menuFont.shadowColor = 0x101010;
                menuItems = new String[]{"储存游戏", "返回游戏", "设定", "返回主目录"};
                break;

            case 4: // '\004'
            case 5: // '\005'
                // Screen 5 builds the same settings list as screen 4 and only adds the darker
                // shadow.
                if (screen.currentScreen == 5) {
                    menuFont.shadowColor = 0x101010;
                }
                String[] settingsMenu = new String[2];
                settingsMenu[0] = "游戏质素: ";
                // Quality 0 is labelled high, 1 low and 2 middle; onSettingsKey rebuilds the
                // same label.
                switch (saveData.quality) {
                    case 0: // '\0'
                        settingsMenu[0] = settingsMenu[0] + " 高";
                        break;

                    case 1: // '\001'
                        settingsMenu[0] = settingsMenu[0] + " 低";
                        break;

                    case 2: // '\002'
                        settingsMenu[0] = settingsMenu[0] + " 中";
                        break;
                }
                settingsMenu[1] = "音效";
                // The label shows the current sound state. onSettingsKey flips only the label, and
                // the real change happens when the screen is left with key -7.
                if (SoundEffects.isEnabled()) {
                    settingsMenu[1] = settingsMenu[1] + " 开";
                } else {
                    settingsMenu[1] = settingsMenu[1] + " 关";
                }
                menuItems = settingsMenu;
                break;

            case 3: // '\003'
                // screenState 1 is set when the pause menu returns to the main menu. That adds the
                // resume entry at the top, so the remaining items shift down by one index.
                if (screen.screenState == 1) {
                    menuItems = new String[]{"返回游戏", "新游戏", "载入游戏", "设定", "帮助", "关于"};
                } else {
                    menuItems = new String[]{"新游戏", "载入游戏", "设定", "帮助", "关于"};
                }
                break;

            case 2: // '\002'
                SoundEffects.play(0, true);
                break;

            case 1: // '\001'
                // Resets the splash state so the animation always starts over from step 0.
                stateStep = 0;
                stepCounter = 0;
                slideDone = 0;
                break;

            case 0: // '\0'
                menuFont.shadowColor = 0x101010;
                break;
        }
    }


    public final void onHide() {
        // Stops all sound while the canvas is hidden. onShow restarts sound 0, except on screens 5
        // and 6.
        SoundEffects.stopAll();
    }

    public final void onShow() {
        if (screen.currentScreen != 6 && screen.currentScreen != 5) {
            SoundEffects.play(0, true);
        }
    }

    public final void onUpdate() {
        switch (screen.currentScreen) {
            case 1: // '\001'
                switch (stateStep) {
                    case 0: // '\0'
                        // The first tick only moves into the hold step.
                        stateStep = 60;
                        break;

                    case 60: // '<'
                        // Holds the first splash frame until stepCounter reaches 21, which takes
                        // 21 ticks.
                        stepCounter++;
                        if (stepCounter > 20) {
                            stateStep = 61;
                            stepCounter = 0;
                        }
                        break;

                    case 61: // '='
                        if (slideDone == 0) {
                            // The image x is 176 - 5 * stepCounter, so it moves 10 pixels per
                            // tick. At stepCounter 18 x is 86; at 20 x is 76, which is below 78,
                            // so the slide ends after 10 ticks.
                            stepCounter += 2;
                            if (176 - stepCounter * 5 < 78) {
                                slideDone = 1;
                                stepCounter = 0;
                            }
                        } else {
                            // After the slide, the image rests for 6 ticks until stepCounter
                            // passes 5.
                            stepCounter++;
                            if (stepCounter > 5) {
                                stateStep = 62;
                            }
                        }
                        break;

                    case 62: // '>'
                        // slideDone enters this step as 1, so it takes 19 more ticks to reach 20
                        // and switch to screen 2.
                        slideDone++;
                        if (slideDone == 20) {
                            screen.setScreen((byte) 2);
                        }
                        break;
                }
                break;

            case 7: // '\007'
            case 8: // '\b'
                // The timer compares the value before the increment. With speed 50 or 100, a 0
                // gives no step and a 1 gives 50 or 100, which is over 20. So a held key scrolls
                // one line every second tick.
                if (frameCounter++ * saveData.speed > 20) {
                    if (scrollUpHeld && selectedIndex > 0) {
                        selectedIndex--;
                    }
                    // The limit menuItems.length - visibleItemCount stops scrolling when the last
                    // line reaches the panel bottom. If the text is shorter than the panel, the
                    // limit is zero or negative, so it never scrolls down.
                    if (scrollDownHeld && selectedIndex < menuItems.length - visibleItemCount) {
                        selectedIndex++;
                    }
                    frameCounter = 0;
                }
                break;

            case 2: // '\002'
                frameCounter++;
                // Keeps the counter within 0 to 9 for the blink in paintPressAny.
                frameCounter %= 10;
                break;

            default:
                // Other screens only cycle the counter and use it for nothing else.
                if (frameCounter++ * saveData.speed > 20) {
                    frameCounter = 0;
                }
                break;
        }
    }

    /**
     * Draws the current screen. Help and about share the list painter, and screens 5 and 6 share
     * the pause painter.
     */
    public final void onPaint(SpriteRenderer renderer) {
        switch (screen.currentScreen) {
            case 8: // '\b'
                paintAbout(renderer);
                break;

            case 7: // '\007'
                paintMenuList(renderer);
                break;

            case 5: // '\005'
            case 6: // '\006'
                paintPause(renderer);
                break;

            case 4: // '\004'
                paintSettings(renderer);
                break;

            case 3: // '\003'
                paintMainMenu(renderer);
                break;

            case 2: // '\002'
                paintPressAny(renderer);
                break;

            case 1: // '\001'
                paintSlide(renderer);
                break;

            case 0: // '\0'
                paintSoundPrompt(renderer);
                break;
        }
    }

    private void paintSoundPrompt(SpriteRenderer renderer) {
        renderer.setColor(0xffffff);
        renderer.fillRect(0, 0, 176, 208);
        // Shift binds looser than subtraction, so y is (208 - height) >> 1, which centers the line
        // vertically. A height of 12 gives y 98.
        menuFont.drawAligned(renderer, 88, 208 - menuFont.height >> 1, "是否开启音效？", (byte) 1);
        paintSoftKeys(renderer, "是", "否");
    }

    private void paintSlide(SpriteRenderer renderer) {
        switch (stateStep) {
            case 60: // '<'
                renderer.setColor(0xffffff);
                renderer.fillRect(0, 0, 176, 208);
                // Each splash step draws the same two clipped parts of image 76. resetClip then
                // restores the full area for the drawing that follows.
                renderer.drawImageInClip(76, 5, 5, 116, 77, 0, 0);
                renderer.drawImageInClip(76, 5, 130, 60, 77, -116, 0);
                renderer.resetClip();
                break;

            case 61: // '='
                renderer.setColor(0xffffff);
                renderer.fillRect(0, 0, 176, 208);
                renderer.drawImageInClip(76, 5, 5, 116, 77, 0, 0);
                renderer.drawImageInClip(76, 5, 130, 60, 77, -116, 0);
                renderer.resetClip();
                if (slideDone == 0) {
                    // Same x formula as onUpdate, so the drawn position follows the slide counter;
                    // after the slide it is pinned at 78.
                    renderer.drawImage(0, 176 - stepCounter * 5, 122);
                } else {
                    renderer.drawImage(0, 78, 122);
                }
                break;

            case 62: // '>'
                renderer.setColor(0xffffff);
                renderer.fillRect(0, 0, 176, 208);
                renderer.drawImageInClip(76, 5, 5, 116, 77, 0, 0);
                renderer.drawImageInClip(76, 5, 130, 60, 77, -116, 0);
                renderer.resetClip();
                renderer.drawImage(0, 78, 122);
                break;
        }
    }

    private void paintPressAny(SpriteRenderer renderer) {
        renderer.drawImage(1, 0, 0);
        paintBackground(renderer);
        // The prompt shows while the counter is 0 to 6 and hides for 7 to 9, blinking once every
        // 10 ticks.
        if (frameCounter <= 6) {
            hintFont.drawAligned(renderer, 88, textY, "按任意键继续", (byte) 1);
        }
    }

    private void paintArrows(SpriteRenderer renderer) {
        if (selectedIndex != 0) {
            // The up arrow sits above the item. With textY 40 and arrowOffset 0 its y is 25. It is
            // hidden on the first item.
            renderer.drawImageInClip(46, arrowX, ((textY - 5) - 10) - arrowOffset, 9, 5, -9, 0);
        }
        if (selectedIndex != menuItems.length - 1) {
            // The down arrow sits 10 pixels below the text line and is hidden on the last item.
            renderer.drawImageInClip(46, arrowX, textY + menuFont.height + 10 + arrowOffset, 9, 5, 0, 0);
        }
    }

    private void paintMainMenu(SpriteRenderer renderer) {
        renderer.drawImage(1, 0, 0);
        paintBackground(renderer);
        // Only the selected item is drawn, centered on x 88 in the dark box from paintBackground.
        hintFont.drawAligned(renderer, 88, textY, menuItems[selectedIndex], (byte) 1);
        paintArrows(renderer);
        paintSoftKeys(renderer, "选择", "离开");
    }

    private void paintSettings(SpriteRenderer renderer) {
        renderer.drawImage(1, 0, 0);
        paintBackground(renderer);
        hintFont.drawAligned(renderer, 88, textY, menuItems[selectedIndex], (byte) 1);
        paintArrows(renderer);
        paintSoftKeys(renderer, "选择", "确定");
    }

    private void paintPause(SpriteRenderer renderer) {
        int startY = 0;
        int height = 15;
        int endY = 207;
        // A 175 x 207 panel with a 15-pixel header. paintPanel's outer outline adds one pixel, so
        // the frame spans the full 176 x 208.
        paintPanel(renderer, 0, startY, 175, endY, height);
        // Centers the title in the 15-pixel header, using menuFont's height even though pauseFont
        // draws it.
        pauseFont.drawAligned(renderer, 88, (height - menuFont.height) / 2 + 1, "暂停", (byte) 1);
        if (screen.currentScreen == 4) {
            renderer.drawImage(1, 0, 0);
        }
        // This local textY hides the field and centers the item vertically on the screen.
        int textY = (208 - menuFont.height) / 2;
        pauseFont.drawAligned(renderer, 88, textY, menuItems[selectedIndex], (byte) 1);
        if (selectedIndex != 0) {
            // The arrows sit 5 pixels from the text here, instead of the 10 used by paintArrows.
            renderer.drawImageInClip(46, arrowX, (textY - 5 - 5) - arrowOffset, 9, 5, -9, 0);
        }
        if (selectedIndex != menuItems.length - 1) {
            renderer.drawImageInClip(46, arrowX, textY + menuFont.height + 5 + arrowOffset, 9, 5, 0, 0);
        }
        // The settings-over-pause screen (5) shows both soft keys. The pause menu (6) shows only
        // the left one.
        if (screen.currentScreen == 5) {
            paintSoftKeys(renderer, "选择", "确定");
        } else {
            paintSoftKeys(renderer, "选择", null);
        }
    }

    private void paintMenuList(SpriteRenderer renderer) {
        renderer.drawImage(1, 0, 0);
        paintPanel(renderer, panelX, panelY, panelWidth, panelHeight, 0);
        paintList(renderer, pauseFont, panelX, panelY, panelWidth, panelHeight);
        paintSoftKeys(renderer, null, "返回");
    }

    private void paintAbout(SpriteRenderer renderer) {
        paintMenuList(renderer);
    }

    private void paintList(SpriteRenderer renderer, BitmapFont font, int x, int y, int width, int height) {
        // This count is one less than the constructor's value. After the first paint, onUpdate's
        // scroll limit uses this smaller count. Each line's y is panelY + 4 + row * (height + 1).
        visibleItemCount = panelHeight / (font.height + 1) - 1;
        for (int i = selectedIndex; i < selectedIndex + visibleItemCount && i < menuItems.length; i++) {
            font.draw(renderer, panelX + 4, panelY + 4 + (i - selectedIndex) * (font.height + 1), menuItems[i]);
        }

        if (selectedIndex != 0) {
            renderer.drawImageInClip(46, (panelX + panelWidth) - 10, (panelY + 5) - arrowOffset, 9, 5, -9, 0);
        }
        // The down arrow appears only when the text is longer than the panel and the last page is
        // not yet reached.
        if (selectedIndex != menuItems.length - visibleItemCount && menuItems.length > visibleItemCount) {
            renderer.drawImageInClip(46, (panelX + panelWidth) - 10, (panelY + panelHeight) - 10 + arrowOffset, 9, 5, 0, 0);
        }
    }

    /**
     * Fills yellow, outlines in orange, and adds a black outline one pixel larger. When
     * headerHeight is positive, it also draws a header strip with a divider line at y +
     * headerHeight.
     */
    private void paintPanel(SpriteRenderer renderer, int x, int y, int width, int height, int headerHeight) {
        renderer.setColorRgb(255, 222, 0);
        renderer.fillRect(x, y, width, height);
        renderer.setColorRgb(255, 119, 0);
        renderer.drawRect(x, y, width, height);
        renderer.setColorRgb(0, 0, 0);
        renderer.drawRect(x, y, width + 1, height + 1);
        if (headerHeight > 0) {
            renderer.setColor(0xffaa01);
            renderer.fillRect(x + 2, y + 2, width - 2, headerHeight - 1);
            renderer.setColor(0xeb6807);
            renderer.drawLine(x + 1, y + headerHeight, (x + width) - 1, y + headerHeight);
        }
    }

    /**
     * A null label leaves that side empty. The left label starts at x 2, and the right one is
     * anchored at x 174 through drawAligned code 2, both one pixel above the bottom edge.
     */
    private void paintSoftKeys(SpriteRenderer renderer, String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            menuFont.draw(renderer, 2, 208 - menuFont.height - 1, leftLabel);
        }
        if (rightLabel != null) {
            menuFont.drawAligned(renderer, 174, 208 - menuFont.height - 1, rightLabel, (byte) 2);
        }
    }

    /**
     * Releasing up or down clears the held flag, ending the scroll repeat in onUpdate.
     */
    public final void onKeyReleased(int keyCode) {
        // All other keys are ignored. Only the scroll flags need to follow releases.
        switch (keyCode) {
            default:
                break;

            case -1:
            case 50: // '2'
                scrollUpHeld = false;
                break;

            case -2:
            case 56: // '8'
                scrollDownHeld = false;
                break;
        }
    }

    /**
     * On screen 1 all keys are ignored, so the splash runs to its end. On screen 2 any key opens
     * the main menu.
     */
    public final void onKeyPressed(int keyCode) {
        switch (screen.currentScreen) {
            case 0: // '\0'
                onSoundPromptKey(keyCode);
                break;

            case 1: // '\001'
                break;

            case 2: // '\002'
                screen.setScreen((byte) 3);
                break;

            case 3: // '\003'
                onMenuKey(keyCode);
                break;

            case 4: // '\004'
            case 5: // '\005'
                onSettingsKey(keyCode);
                break;

            case 6: // '\006'
                onPauseKey(keyCode);
                break;

            case 7: // '\007'
            case 8: // '\b'
                onScrollKey(keyCode);
                break;
        }
    }

    /**
     * Keys -6 and -7 turn sound on or off, and either one continues to the splash. All other keys
     * do nothing.
     */
    private void onSoundPromptKey(int key) {
        switch (key) {
            case -6:
                SoundEffects.setEnabled(true);
                screen.setScreen((byte) 1);
                break;

            case -7:
                SoundEffects.setEnabled(false);
                screen.setScreen((byte) 1);
                break;
        }
    }

    /**
     * Up and down move within the list without wrapping. Activation compares the label text, so it
     * must match onStart's strings exactly.
     */
    private void onMenuKey(int key) {
        switch (key) {
            default:
                break;

            case -2:
            case 56: // '8'
                if (selectedIndex < menuItems.length - 1) {
                    selectedIndex++;
                }
                break;

            case -1:
            case 50: // '2'
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;

            case -6:
            case -5:
            case 53: // '5'
                String label = menuItems[selectedIndex];
                if (label.equals("返回游戏")) {
                    // Each game-entry choice stops sound, sets a screenState code (2, 0 or 3) and
                    // then switches to screen 9.
                    screen.screenState = 2;
                    SoundEffects.stopAll();
                    screen.setScreen((byte) 9);
                } else if (label.equals("新游戏")) {
                    screen.screenState = 0;
                    SoundEffects.stopAll();
                    screen.setScreen((byte) 9);
                } else if (label.equals("载入游戏")) {
                    SoundEffects.stopAll();
                    screen.screenState = 3;
                    screen.setScreen((byte) 9);
                } else if (label.equals("设定")) {
                    screen.setScreen((byte) 4); //MenuScreen enter settingsMenu
                } else if (label.equals("帮助")) {
                    screen.setScreen((byte) 7);
                } else if (label.equals("关于")) {
                    screen.setScreen((byte) 8);
                }
                break;

            case -7:
                // Key -7 on the main menu asks the screen to quit.
                screen.requestQuit();
                break;
        }
    }

    private void onSettingsKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 53: // '5'
                // Pressing cycles quality 1 to 0 to 2 to 1, rebuilding the label to match. The
                // value is saved at once, but speed and frame timing change only when syncSettings
                // runs on exit.
                if (selectedIndex == 0) {
                    menuItems[0] = "游戏质素: ";
                    switch (saveData.quality) {
                        case 1: // '\001'
                            saveData.quality = 0;
                            menuItems[0] = menuItems[0] + " 高";
                            break;

                        case 2: // '\002'
                            saveData.quality = 1;
                            menuItems[0] = menuItems[0] + " 低";
                            break;

                        case 0: // '\0'
                            saveData.quality = 2;
                            menuItems[0] = menuItems[0] + " 中";
                            break;
                    }
                    saveData.save();
                } else if (selectedIndex == 1) {
                    // Only the label flips here. The sound state is compared with this label and
                    // applied when the screen is left.
                    if (menuItems[1].endsWith(" 关")) {
                        menuItems[1] = "音效 开";
                    } else {
                        menuItems[1] = "音效 关";
                    }
                } else if (selectedIndex == 2) {
                    if (menuItems[2].endsWith(" 关")) {
                        menuItems[2] = "震动 开";
                        SoundEffects.vibrate();
                    } else {
                        menuItems[2] = "震动 关";
                    }
                }
                break;

            default:
                break;

            case -1:
            case 50: // '2'
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;

            case -2:
            case 56: // '8'
                if (selectedIndex < menuItems.length - 1) {
                    selectedIndex++;
                }
                break;

            case -7:
                // Applies the new quality to speed and frame timing before leaving.
                syncSettings();
                // isEnabled is captured before any change. That lets screen 4 start sound 0 only
                // when sound was off and has just been turned on.
                boolean isEnabled = SoundEffects.isEnabled();
                if (!isEnabled && menuItems[1].endsWith(" 开")) {
                    SoundEffects.setEnabled(true);
                } else if (isEnabled && menuItems[1].endsWith(" 关")) {
                    SoundEffects.setEnabled(false);
                }
                switch (screen.currentScreen) {
                    case 5: // '\005'
                        // Leaving settings opened from pause returns to the pause menu without
                        // starting sound.
                        screen.setScreen((byte) 6);
                        break;

                    case 4: // '\004'
                        if (!isEnabled && menuItems[1].endsWith(" 开")) {
                            SoundEffects.play(0, true);
                        }
                        screen.setScreen((byte) 3);
                        break;
                }
                break;
        }
    }

    /**
     * Pause menu keys. Up and down move without wrapping, and activation acts by label text.
     */
    private void onPauseKey(int key) {
        switch (key) {
            default:
                break;

            case -2:
            case 56: // '8'
                if (selectedIndex < menuItems.length - 1) {
                    selectedIndex++;
                }
                break;

            case -1:
            case 50: // '2'
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;

            case -6:
            case -5:
            case 53: // '5'
                String label = menuItems[selectedIndex];
                if (label.equals("返回游戏")) {
                    screen.screenState = 2;
                    SoundEffects.stopAll();
                    screen.setScreen((byte) 9);
                } else if (label.equals("储存游戏")) {
                    // Saving and resuming both stop sound and hand off to screen 9, with
                    // screenState 4 and 2 respectively.
                    screen.screenState = 4;
                    SoundEffects.stopAll();
                    screen.setScreen((byte) 9);
                } else if (label.equals("设定")) {
                    screen.setScreen((byte) 5);
                } else if (label.equals("返回主目录")) {
                    // screenState 1 makes the main menu rebuilt in onStart include the resume
                    // entry. Sound 0 restarts on the way there.
                    screen.screenState = 1;
                    SoundEffects.play(0, true);
                    screen.setScreen((byte) 3); //MenuScreen enter MainMenu
                }
                break;
        }
    }

    /**
     * Up and down only set the held flags, and key -7 returns to the main menu. onUpdate then runs
     * once, so each press also counts as a timer tick.
     */
    private void onScrollKey(int key) {
        switch (key) {
            case -1:
            case 50: // '2'
                // Held until onKeyReleased sees the release; scrolling itself happens in onUpdate.
                scrollUpHeld = true;
                break;

            case -2:
            case 56: // '8'
                scrollDownHeld = true;
                break;

            case -7:
                screen.setScreen((byte) 3); //MenuScreen enter MainMenu
                break;
        }
        onUpdate();
    }

    /**
     * Called from the constructor after load and when settings are left, so the canvas timing
     * always matches the saved quality.
     */
    private void syncSettings() {
        // Quality 0 gets speed 50 with updatesPerFrame 1, 1 gets 100 with 0, and 2 gets 50 with
        // 0; speed also sets the canvas frameTime.
        switch (saveData.quality) {
            case 0: // '\0'
                saveData.speed = 50;
                screen.frameTime = saveData.speed;
                screen.updatesPerFrame = 1;
                break;

            case 1: // '\001'
                saveData.speed = 100;
                screen.frameTime = saveData.speed;
                screen.updatesPerFrame = 0;
                break;

            case 2: // '\002'
                saveData.speed = 50;
                screen.frameTime = saveData.speed;
                screen.updatesPerFrame = 0;
                break;
        }
    }

    /**
     * Draws a dark rounded box 116 wide at x 30, centered on x 88. It spans y 20 to 70, which
     * contains the item text drawn at textY 40.
     */
    private void paintBackground(SpriteRenderer renderer) {
        int x = 30;
        int y = 20;
        int width = 116;
        int height = 50;
        renderer.setColor(0x202020);
        renderer.fillRoundRect(x, y, width, height, 10, 10);
        renderer.setColor(0);
        renderer.drawRoundRect(x, y, width, height, 10, 10);
    }
}
