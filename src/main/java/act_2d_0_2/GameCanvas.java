/*
 * Runs a side-scrolling fighting game on a full-screen canvas, driven by run, which ticks about
 * every 50 ms. On each tick, readKeys turns the bits that keyPressed and keyReleased keep in
 * keyState into a held mask and a newly-pressed mask. updateGame then advances whichever screen
 * screenState selects, and paint draws that same screen. Nearly all state is static and shared: 30
 * actor slots with the player in slot 0 and -1 marking a free slot, camera limits, timers, and
 * stage tables indexed by stageIndex. loadLevel must run before play, because it loads the images
 * and creates every actor that the update and drawing code index directly.
 */
package act_2d_0_2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable  {

    public static final int STATE_IDLE=0x00;    //站立
    public static final int STATE_WALK=0x01;    //走
    public static final int STATE_HURT=0x02;    //受伤
    public static final int STATE_SPAWN=0x03;   //复活
    public static final int STATE_JUMP=0x04;    //跳
    public static final int STATE_RUN=0x05;     //跑
    public static final int STATE_FALL=0x06;    //掉落
    public static final int STATE_GUARD=0x07;   //保护
    public static final int STATE_STUN=0x08;    //晕眩
    public static final int STATE_DEATH=0x09;   //死亡 
    public static final int STATE_ATTACK=0x0a;  //攻击
    public static final int STATE_SPECIAL=0x0b; //特殊攻击
    public static final int STATE_RECOVER=0x0c; //恢复体力
    
    /**
     * Selects both the branch updateGame runs and the branch paint draws. This file sets 4 for the
     * splash, 5 title, 6 main menu, 9 help, 3 loading, 1 play, 10 pause, 2 stage clear, 11 game
     * over and 12 victory; 0 ends the loop in run.
     */
    static int screenState;
    public static final int OPTION_OFF=0x00;    //取消
    public static final int OPTION_ON=0x01;     //开启

    //生命
    static byte lives;
    //时间
    static byte timeLeft;
    
    /**
     * Thirty slots shared by the player, stage spawns and reinforcements; slot 0 holds the player.
     * State -1 marks a slot that findFreeActor may hand out. loadLevel creates any missing Actor
     * objects, so after the first load no entry is null and loops may read every slot.
     */
    static Actor[] actors=new Actor[30];
    
    //关卡编号
    static byte stageIndex; 
    //图片
    Image[] playerImages=new Image[8]; 
    /**
     * Filled with m0 to m16 by loadLevel and kept between stages; drawGround, drawFarBackground
     * and drawSceneryObjects pick entries through per-stage index tables.
     */
    Image[] tileImages=new Image[17];  
    /**
     * Shown centred on the splash screen (state 4); updateGame drops the reference once the splash
     * ends.
     */
    Image cloudImage; 
    /**
     * Loaded from o1 when the splash ends; paint centres it on the title and main menu screens.
     */
    Image bannerImage;        
    Image logoImage; 
    Image heartImage; 
    Image unusedImageA;
    Image unusedImageB;
    /**
     * Loaded from h1; drawEnemyStatus cuts 25 by 25 cells from it, one cell per stage.
     */
    Image hudImage;
    
    /**
     * One generator for AI rolls, reinforcements and background effects. Callers write (nextInt()
     * >>> 1) % n: the unsigned shift clears the sign bit, so the result lies in 0..n-1 instead of
     * possibly being negative.
     */
    static Random random=new Random();
    //音乐
    static Player musicPlayer;   
    //屏幕宽 高
    static int screenWidth;
    /**
     * Both sizes are fixed in the constructor rather than read from the canvas, and the pixel
     * offsets used in paint are laid out for 176 by 221.
     */
    static int screenHeight;
    //世界宽
    static int worldWidth;
    //摄像机位移 位置 偏移
    static int cameraX;
    /**
     * Left limit for both player movement and the camera. updateCamera raises it to cameraX - 100
     * whenever the camera gets more than 100 px past it, and only loadLevel lowers it. The player
     * therefore cannot walk left of a point 100 px behind the furthest the camera has reached.
     */
    static int cameraMinX;
    /**
     * Right limit for movement. updateCamera keeps it at worldWidth - screenWidth (1872) while
     * fewer than three enemies have started. It then freezes it at cameraX + screenWidth, pinning
     * the view until that count drops below three again.
     */
    static int cameraMaxX;
    
    /**
     * -1 means there is nothing to resume; hideNotify sets 0 when it stops playing music, so that
     * showNotify knows to restart it.
     */
    static int musicResume=-1; //音乐继续
    static int idleTimer;
    static byte spawnSlot;
    
    /**
     * A word whose top byte renderBackground steps down by 0x20 each frame during the stage-1 logo
     * cycle. From 0xf0ffffff it reaches 0x10ffffff after 7 steps, which resets both it and
     * titleTimer.
     */
    static int blinkPhase=0xf0ffffff;//闪烁
    /**
     * Frame counter for the stage-1 logo. It counts up to 201; the logo is then drawn while it
     * reads 201 to 204, and the seventh blinkPhase step sets it back to 0, giving a 208-frame
     * cycle.
     */
    static int titleTimer=30;
    /**
     * Alternates between 0 and 1 on each frame the stamina gauge is full, switching that bar
     * between white and blue.
     */
    static int blinkToggle;
    /**
     * Help-text box as left, top, right, bottom; drawWrappedText takes right minus left as the
     * line width. It is set when the splash ends to a 15-px margin: 15, 15, 161, 206.
     */
    static int[] textBounds=new int[4];
    /**
     * Shared cursor. In the main and pause menus it is the selected item; in the help screen it is
     * the first text line shown. Each screen change that alters its meaning resets it to 0.
     */
    static int menuCursor;
    /**
     * -1 means none. Otherwise it holds the kind of power-up whose countdown updateGame starts
     * when powerUpTimer is 0. Kind 0 adds 10 damage to type 0 attack rows 0..3 for 300 frames,
     * kind 1 restores one health per frame, and kind 2 knocks every started slot 1..29 actor
     * without the mirrored flag to 0 health.
     */
    static byte pendingPowerUp;
    /**
     * Bit set of keys held right now. keyPressed and keyReleased update it from the event thread,
     * and readKeys samples it once per frame.
     */
    static int keyState;  //按下键
    /**
     * keyState as sampled at the start of the current frame; movement reads it as the held-keys
     * mask.
     */
    static int prevKeys;  //之前键
    /**
     * Keys that went down since the previous sample (keyState without prevKeys). Menus, attacks
     * and pause react only to these, so holding a key acts once.
     */
    static int pressedKeys;
    static byte enemyCount; //敌人计数
    /**
     * Frames since timeLeft last dropped; when it reaches 60, timeLeft drops by one and the count
     * restarts.
     */
    static int tickCounter;   
    /**
     * Countdown for the pending power-up. 0 means none is running and a pending one may start; 1
     * means it ends this frame.
     */
    static int powerUpTimer;    
    /**
     * Player sprite frame on the stage-clear screen. In each 40-frame cycle it is 0 for the first
     * 20 frames, set to 5 at count 20, then raised on every even count, reaching 14 at count 38.
     */
    static int animTick;  //动画帧
    /**
     * Per-screen timer. It counts down the stage title (50 frames) and the end screens, counts up
     * through the splash and stage clear, and cycles for blinking in the menus.
     */
    static int stateTimer; 
    /**
     * Raised by 10 at each of five checkpoints in loadLevel, so it reaches 50 when loading ends.
     */
    static int loadProgress; //加载进度
    static int scratch;   
    static int displayCounter; 
    /**
     * On the stage-clear screen, displayCounter climbs by one per frame toward this value;
     * loadLevel resets the target to 0.
     */
    static int displayTarget;
    /**
     * Index of the first of the three levelBounds entries that isBlockedGround reads; updateGame
     * sets it only to 0 or 4.
     */
    static int cameraSection; //位置节
    
    /**
     * Indices of started actors with the mirrored flag, each stored by updateEnemyAI in the first
     * entry still -1. Entry 0 drives the enemy panel, triggers stage clear once its actor's state
     * is -1, and allows reinforcements while set. loadLevel clears both entries.
     */
    static byte[] lockedTargets={-1,-1}; //锁定目标
    /**
     * While false, run still ticks but skips reading keys, updating and repainting. hideNotify
     * clears it outside play, and showNotify sets it again.
     */
    static boolean running;
    /**
     * Gate for playMusic and stopMusic; both do nothing while it is false, and the pause menu
     * toggles it.
     */
    static boolean musicEnabled;  
    /**
     * Set by drawWrappedText on the help screen. It is true when text remains below the box at the
     * current scroll line, which is the only case in which scrolling down is allowed.
     */
    static boolean textComplete;
    static int bgScrollX;               //背景滚动x
    /**
     * On the stage-clear screen it counts up by one per frame until it reaches 99 - timeLeft.
     */
    static int displayedTime; 
    /**
     * Used for stage titles, stage numbers and the two end banners.
     */
    public static final Font titleFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
    /**
     * Used for menu labels, prompts and the help text; drawWrappedText derives its line height
     * from this font.
     */
    public static final Font smallFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    //数字字符集
    public static final String[] digitStrings={"0","1","2","3","4","5","6","7","8","9"};
    //菜单文本
    
    public static final String[] menuLabels={"\u5f00\u59cb","\u5e2e\u52a9","\u9000\u51fa"},
                          pauseMenuLabels = {"\u7ee7\u7eed\u6e38\u620f","\u58f0\u97f3","\u8fd4\u56de\u83dc\u5355"},
    stageTitles={"\u7b2c\u4e00\u5173","\u7b2c\u4e8c\u5173","\u7b2c\u4e09\u5173"};
    
    //帮助文本，'&'为换行
    public static final String storyText =
        "\u6e38\u620f\u63cf\u8ff0:&\u4e00\u4e2a\u90aa\u6076\u7684\u7ec4\u7ec7\u6293\u8d70\u4e86\u4e3d\u838e\u7684\u7236\u6bcd\uff0c\u8fd8\u628a\u5979\u53d8\u6210\u4e00\u4e2a\u534a\u4eba\u534a\u732b\u7684\u6837\u5b50\uff0c\u4f46\u662f\u5979\u5374\u83b7\u5f97\u4e86\u5f3a\u5927\u7684\u529b\u91cf\uff0c\u4e8e\u662f\u590d\u4ec7\u884c\u52a8\u5c31\u6b64\u5c55\u5f00\u3002"
        + "\u6e38\u620f\u89c4\u5219:\u6e38\u620f\u4e2d\u73a9\u5bb6\u5fc5\u987b\u6253\u8d25\u6bcf\u4e00\u5173\u4e2d\u7684\u6700\u7ec8\u5173\u5e95\u654c\u4eba\uff0c\u624d\u4f1a\u8fc7\u5173\u3002\u6e38\u620f\u9000\u51fa\u540e\u8981\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u3002\u5f53\u73a9\u5bb6\u4f7f\u7528\u7279\u6b8a\u653b\u51fb\u548c\u5fc5\u6740\u653b\u51fb\u4f1a\u6d88\u8017\u6389\u4f53\u529b\u503c\uff0c\u5982\u679c\u4f53\u529b\u503c\u4e0d\u6ee1\uff0c\u5219\u4f1a\u6263\u6389\u73a9\u5bb6\u4e00\u90e8\u5206\u751f\u547d\u503c\u3002\u4f53\u529b\u503c\u4f1a\u968f\u7740\u65f6\u95f4\u6162\u6162\u6062\u590d\u3002\u654c\u4eba\u6b7b\u540e\u4f1a\u968f\u673a\u6389\u843d\u7269\u54c1\u3002&"
        + "\u6e38\u620f\u64cd\u4f5c\u65b9\u6cd5\uff1a&\u6e38\u620f\u8fc7\u7a0b\u4e2d\u65b9\u5411\u952e\u62162\u952e\uff0c4\u952e\uff0c6\u952e\uff0c8\u952e\u63a7\u5236\u4eba\u7269\u79fb\u52a8\uff0c5\u952e\u4e3a\u653b\u51fb\u952e\uff0c7\u952e\u4e3a\u7279\u6b8a\u653b\u51fb\uff0c9\u952e\u4e3a\u5fc5\u6740\u653b\u51fb\uff0c\u5de6\u8f6f\u952e\u4e3a\u786e\u5b9a\u952e\uff0c\u53f3\u8f6f\u952e\u5f39\u51fa\u83dc\u5355\uff0c\u67e5\u770b\u83dc\u5355\u5185\u5bb9\u65f6\u5de6\u8f6f\u952e\u786e\u5b9a\uff0c\u53f3\u8f6f\u952e\u4e3a\u8fd4\u56de\u952e\u3002&"
        + "\u5173\u4e8e:&PUBLISHER.EXAMPLE&\u793a\u4f8b\u516c\u53f8&\u660e\u65e5\u5728\u7ebf \u4eca\u65e5\u518d\u73b0&www.publisher.example&\u5ba2\u670d\u7535\u8bdd:&000-00000000&service@publisher.example&\u5185\u5bb9\u63d0\u4f9b:\u793a\u4f8b\u5de5\u4f5c\u5ba4& &";
    
    /**
     * 动画分组
     */
    public static final int [][] animGroups={{1,2,3,4},{5,6},{7,8,9,10,11},
    {12,13,14,15},{12,13,14,12,13,14,15},{16,17,18,19},{20,}};
    
    /**
     * 用来表示动画中连续的帧
     */
    public static final int[][] animFrameMap={{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20},
    {0,1,3,2,3,4,5,0,0,0,0,0,0,0,0,0,6,7,8,9},
    {0,1,2,3,2,5,7,0,0,0,0,0,0,0,0,0,9,10,11,12},
    {0,0,1,2,3,5,6,0,0,0,0,0,0,0,0,0,8,9,10,11},
    {0,1,2,3,2,6,7,0,0,0,0,0,0,0,0,0,9,10,11,12},
    {0,1,2,3,2,4,5,0,0,0,0,0,0,0,0,0,6,7,8,9},{0,1},
    {0,1,2,3,4}};
    
    /**
     * 各角色图片中每帧的横向边界，[0]为帧高
     */
    public static final int[][] frameBounds={{75,0,64,126,188,251,313,
    379,480,543,612,714,817,
    913,984,1088,1198,1285,1348,
    1410,1502,1595,1715},{
    90,0,62,143,205,271,333,
    422,507,575,651,727},
    {92,0,62,128,194,257,319,
    392,462,560,634,684,
    756,844,926},{80,
    0,58,123,181,238,332,
    442,551,621,707,766,
    855,944},{92,0,
    62,128,193,257,319,
    392,463,559,634,683,
    755,844,926},{
    94,0,98,202,300,
    398,495,637,736,845,
    974,1109},{71,0,56,112},
    {21,0,23,43,74,105,136}};
    
    /*攻击判定框*/
    // Rows are {x offset, z offset, width, height, damage}, indexed by |type| and then by
    // attack step.
    public static final int[][][] attackFrames={
        {{0x1e,0x0a,0x32,0x1e,0xa},
    {0x1e,0xa,0x32,0x1e,0xf},
    {0x1e,0xa,0x32,0x1e,0x14},
    {0,0xa,0x50,0x1e,0x19},
    {0x14,0xa,0xf,0x14,0x23}},
    {{10,10,50,20,15}},
    {{10,10,50,20,15}},
    {{10,10,50,20,40}},
    {{10,10,50,20,40}},
    {{10,10,50,30,10},
    {10,10,50,30,25},
    {10,10,50,30,25},
    {0,0xa,0x50,0x1e,0x19},
    {0x14,0xa,0xf,0x14,0x23}}};
    
    public static final int [][] itemTable={{-0x07,0,0x64},{-0x07,1,0x28},
    {-0x07,2,1},{-0x07,3,0},{-0x07,4,2}};
    
    /**
     * 关卡中生物
     * 0 关卡ID，其余为角色初始化参数
     */
    public static final int [][]levelSpawns={{0, 40, 79, 180, 70, 0, 1, 100, -2}, {0, 40, 79, 300, 75, 0, 1, 100, -2},
    {0, 40, 79, 320, 85, 0, 1, 100, -2}, {0, 40, 79, 380, 70, 0, 2, 100, -2},
    {0, 40, 79, 490, 83, 0, 1, 100, -1}, {0, 40, 79, 550, 70, 0, 1, 100, -2},
    {0, 40, 79, 580, 80, 0, 1, 100, -2}, {0, 40, 79, 670, 70, 0, 2, 100, -2},
    {0, 40, 79, 720, 78, 0, 1, 100, -2}, {0, 40, 79, 830, 70, 0, 1, 100, -2},
    {0, 40, 79, 930, 90, 0, 1, 100, -2}, {0, 40, 79, 1100, 80, 0, 1, 100, -2},
    {0, 40, 79, 1180, 80, 0, 2, 100, -2}, {0, 40, 79, 1300, 88, 0, 2, 100, -2},
    {0, 40, 79, 1430, 85, 0, 1, 100, -1}, {0, 40, 79, 1500, 70, 0, 1, 100, -2},
    {0, 40, 79, 1750, 80, 0, 103, 400, -2},
    
    {1, 40, 70, 180, 40, 0, 1, 120, -2},
    {1, 40, 70, 300, 45, 0, 1, 100, -1}, {1, 40, 70, 320, 55, 0, 2, 150, -2},
    {1, 40, 70, 380, 42, 0, 1, 120, -2}, {1, 40, 70, 490, 43, 0, 2, 150, -2},
    {1, 40, 70, 550, 50, 0, 2, 150, -2}, {1, 40, 70, 580, 45, 0, 1, 120, -2},
    {1, 40, 70, 650, 42, 0, 2, 150, -2}, {1, 40, 70, 670, 53, 0, 2, 150, -2},
    {1, 40, 70, 920, 42, 0, 1, 100, -2}, {1, 40, 70, 930, 43, 0, 2, 150, -2},
    {1, 40, 70, 1100, 52, 0, 1, 120, -1}, {1, 40, 70, 1180, 43, 0, 2, 150, -2},
    {1, 40, 70, 1300, 43, 0, 2, 150, -1}, {1, 40, 70, 1430, 45, 0, 1, 120, -2},
    {1, 40, 70, 1500, 50, 0, 2, 150, -2}, {1, 40, 70, 1750, 50, 0, 104, 500, -2},
    
    {2, 40, 70, 180, 50, 0, 2, 150, -2}, {2, 40, 70, 300, 30, 0, 4, 150, -1},
    {2, 40, 70, 320, 45, 0, 2, 150, -2}, {2, 40, 70, 350, 35, 0, 4, 200, -2},
    {2, 40, 70, 380, 42, 0, 2, 150, -2}, {2, 40, 70, 490, 53, 0, 2, 150, -1},
    {2, 40, 70, 550, 30, 0, 2, 150, -2}, {2, 40, 70, 560, 40, 0, 4, 200, -2},
    {2, 40, 70, 580, 55, 0, 4, 150, -2}, {2, 40, 70, 650, 42, 0, 2, 150, -2},
    {2, 40, 70, 670, 30, 0, 2, 150, -2}, {2, 40, 70, 920, 72, 0, 4, 150, -1},
    {2, 40, 70, 850, 60, 0, 4, 200, -2}, {2, 40, 70, 930, 73, 0, 2, 150, -2},
    {2, 40, 70, 1100, 72, 0, 2, 150, -2}, {2, 40, 70, 1200, 70, 0, 4, 200, -2},
    {2, 40, 70, 1180, 63, 0, 2, 150, -2}, {2, 40, 70, 1300, 70, 0, 2, 150, -2},
    {2, 40, 70, 1430, 60, 0, 4, 200, -1}, {2, 40, 70, 1500, 70, 0, 4, 200, -2},
    {2, 40, 70, 1750, 60, 0, 105, 600, -2}};        
    /*
     * 每关固定生成的角色
     */
    public static final int[][] fixedSpawns={{0,0x320,0x3c,1},{0,0x6a4,
    0x3c,0},{1,0x2e4,0x32,1},{1,0x6a4,
    0x32,0},{2,0x2e4,0x3c,1},{2,0x6a4,0x41,0}};
    
    /**
     * Per stage, x positions that bound the slanted walkable strip. isBlockedGround reads three
     * entries starting at cameraSection, and entry 3 is where updateGame switches cameraSection
     * between 0 and 4. In stage 0, section 0 reads 0, 0, 506 and section 4 reads 1040, 1155, 1660.
     */
    public static int[][] levelBounds={{0, 0,506, 620, 1040, 1155, 1660, 1770},
    {510,541, 1027, 1060, 1629,1662, 2048, 2048},
    {0,0, 500, 611, 823, 907, 1478, 1589}};
    /**
     * Per stage, world x of each scenery tile, read in step with tileIndices. drawSceneryObjects
     * reads only as many entries as that stage's tileIndices row has: 12, 10 and 10.
     */
    public static int[][] sceneryX = {{0, 253, 506, 621, 761,901, 1041, 1155, 1408, 1661,1771, 1991, 2024, 2048},
    {0, 255, 510,542, 815, 1088, 1120, 1375, 1630,1662, 1935, 2048},
    {0, 250, 500,612, 860, 973, 1223, 1473, 1586, 1835,2044}};
    
    /**
     * Per stage, screen y of each scenery tile, matched to tileIndices by position; negative
     * values start the tile above the top edge.
     */
    public static int[][] sceneryY = {{-2,-2,-23,-5, -5, -5,-23, -2, -2,-23, -5,-5},
    {-13, -13, -44, -27, -27, -44, -13, -13, -44, -27},
    {-7, -7, -11, -7, -11,-7, -7, -11,-7,-7}};
    
    
    //场景数
    public static int[][] tileIndices={{0,0,2,0x10,0x10,0x10,4,0,0,2,0x10,0x10},
    {5,5,7,8,8,10,5,5,7,8},{11,11,12,13,14,11,11,12,13,13}};
    
    /**
     * On the stage-clear screen, each barValues entry climbs by one per frame until it equals the
     * matching barTargets entry.
     */
    static byte[] barTargets={0,0,0};
    static byte[] barValues={0,0,0};
    /**
     * The reinforcements' type code by stage, passed to init where levelSpawns passes column 6.
     */
    int[] reinforcementTypes={1,2,2};
    
    //游戏Canvas
    public GameCanvas() {
        // Full-screen mode gives the canvas the whole display, which the fixed sizes below assume.
        setFullScreenMode(true);
        screenWidth=176;
        screenHeight=221;
        worldWidth=2048;
        // Starts on the splash screen. Its picture is loaded here because paint draws it from the
        // very first frame.
        screenState=4;
        cloudImage=loadImage("o0");
        running=true;
        musicEnabled=true;
        // hideNotify stops the music on any screen, so the player exists from the start.
        loadMusic();
        cameraSection=0x0;
    }
    
    /*循环播放音乐
     *@param loopCount 播放数量 -1为永久播放
     */
    public static void playMusic (int loopCount)
    {
        // Does nothing while music is off. setLoopCount(-1) asks the player to repeat forever, and
        // prefetch then start begins playback. A MediaException is only printed, so the game
        // carries on silently.
        if (musicEnabled)
        {
            musicPlayer.setLoopCount (loopCount);
            try
            {
                musicPlayer.prefetch ();
                musicPlayer.start ();
            }
            catch (MediaException ex)
            {
                System.err.println ("music err: "+ex);
            }
        }
    }
    
    public static void stopMusic ()
    {
        // Stops only when music is on; a MediaException is swallowed and the player is left as it
        // was.
        if (musicEnabled)
        {
            try
            {
                musicPlayer.stop ();
            }
            catch (MediaException ex)
            {    }
        }
    }
    
    //加载音乐
    public void loadMusic ()
    {
        try
        {
            // The player is created once and reused by later loads. realize and prefetch get the
            // MIDI data ready here, so playMusic can start it without the full setup. Any
            // exception leaves the field as it was.
            if (musicPlayer == null)
            {
                musicPlayer = Manager.createPlayer (getClass ().
                    getResourceAsStream ("/res/mc"),"audio/midi");
                
                musicPlayer.realize ();
                musicPlayer.prefetch ();
            }
        }
        catch (Exception ex)
        {}
    }
    
    
    /* Takes a running damage boost's +10 off the shared attack table: at the countdown's end, or
     * before another power-up or a stage load resets it. It must cover the rows the boost adds to.
     */
    static void endDamageBoost ()
    {
        // The +10 is present only after the frame on which the countdown read 300. So any count
        // from 1 to 299 with power-up 0 means it must come off. A count of exactly 300 means the
        // boost was set up but not yet applied, and nothing is subtracted.
        if ((pendingPowerUp==0x00)&&(powerUpTimer>0x00)&&(powerUpTimer<0x12c))
        {
            for (int i=0x00; i<4; i++)
            {
                attackFrames[0x00][i][0x04]-=0x0a;
            }
        }
    }
    
    //加载图片
    public Image loadImage (String image)
    {
            
        try
        {
            // Images live at /res/<name>.png; on an IOException the error is printed and null is
            // returned.
            return Image.createImage ("/res/"+image+".png");         
        }
        catch (IOException ex)
        {
            System.err.print ("ImageErr: "+ex);
            return null ;
        }   
            
    }
    
    /*加载或初始化当前关卡中的资源
     */
    public void loadLevel ()
    {
        // Clears all three key masks so that a key still held from the menu does not count as
        // pressed on the first frame of play.
        pressedKeys=0x00;
        prevKeys=0x00;
        keyState=0x00;
        int levelRow;
        // The stage clock starts at 99 units, and each unit lasts 60 frames.
        timeLeft=0x63;
        displayedTime=0x00;
        enemyCount=0x00;
        lockedTargets[0x00]=-1;
        lockedTargets[0x01]=-1;
        // 50 is the number of frames the stage title stays up once play begins. The loading screen
        // also draws its bar at 2 px per unit, so 50 fills the 100-px frame.
        stateTimer=0x32;
        tickCounter=0x00;
        // The boost must come off before powerUpTimer is zeroed, because endDamageBoost needs the
        // running count to know whether the +10 is in the table. Zeroing first would leave type 0
        // attacks 10 stronger for good.
        endDamageBoost ();
        powerUpTimer=0x00;
        loadProgress=0x00;
        cameraX=0x00;
        cameraSection=0x00;
        idleTimer=0x00;
        int i;
        cameraMinX=0x00;
        cameraMaxX=0x00;
        // State 3 makes the repaints below show the loading screen while this method runs on the
        // game thread.
        screenState=0x03;
        displayTarget=0x00;
        // -1 clears any pending power-up, so none starts in the new stage.
        pendingPowerUp=-1;
        int freeSlot;
        // Row is stageIndex and column is the image index p0 to p7. Stage 0 skips p4 and p5, stage
        // 1 skips p3 and p5, and stage 2 skips p1 and p3; each negative value is just its column
        // number negated.
        byte[][] slotFlags={{0x00,0x01,0x02,0x03,-0x04,-0x05,0x06,0x07},
        {0x00,0x01,0x02,-0x03,0x04,-0x05,0x06,0x07},
        {0x00,-0x01,0x02,-0x03,0x04,0x05,0x06,0x07}};
        //加载playerImages
        for (i=0x00; i<playerImages.length; i++)
        {
            // A player image loads the first time a stage needs it and is kept for later stages. A
            // negative slotFlags entry skips that image for the stage.
            if ((playerImages[i] == null) &&
                (slotFlags[stageIndex][i] >= 0x00))
            {
                playerImages[i]=loadImage("p"+i);
            }
        }
        // The three stage branches take the same step. Each repaint followed by serviceRepaints
        // draws the loading screen at once, since run waits in this method until loading finishes.
        if (stageIndex == 0x00)
        {
            loadProgress+=0x0a;
            repaint ();
            serviceRepaints ();
        }
        else if (stageIndex==0x1)
        {
            loadProgress+=0x0a;
            repaint ();
            serviceRepaints ();
        }
        else if (stageIndex==0x2)
        {
            loadProgress+=0x0a;
            repaint ();
            serviceRepaints ();
        }
        
        loadProgress+=0x0a;
        repaint ();
        serviceRepaints ();
        //加载tileImages
        for (i=0x00; i<tileImages.length; i++)
        {
            // Every tile image is loaded whatever the stage, and once loaded it is kept.
            if (tileImages[i] == null)
            {
                tileImages[i] = loadImage("m"+i);
            }
        }
        //加载heartImage hudImage
        if (heartImage == null)
        {
            // The heart icon drawn at the top left of the HUD.
            heartImage = loadImage("h0");
        }
        if (hudImage == null)
        {
            hudImage = loadImage("h1");
        }
        loadProgress+=0x0a;
        repaint ();
        serviceRepaints ();
        
        // Every slot must exist and be marked free (-1) before the player and spawns claim slots.
        // findFreeActor depends on it.
        for (i = 0; i < actors.length; i++)
        {
            if (actors[i] == null)
            {
                actors[i] = new Actor();
            }
            actors[i].state = -1;
        }
        loadProgress+=0x0a;
        repaint ();
        serviceRepaints ();
        
        //玩家初始化
        int [] startZ = {60, 40, 40};
        // Slot 0 is filled before any spawn so that findFreeActor cannot hand it out. The player's
        // starting depth comes from startZ for the stage.
        actors[0].init(60,70,
        0x0f,0,startZ[stageIndex],1,0,0,100,-2);
        // The player starts with a full 150-point stamina gauge, so the first special move of a
        // stage costs no health.
        actors[0].setStamina(150,150);
        //关卡生成
        // Columns 1..8 of a matching row go to init in order, with 0 inserted at the 4th and 7th
        // positions. Rows are skipped silently once all 30 slots are taken.
        for (levelRow =0; levelRow < levelSpawns.length; levelRow++)
        {
            if (stageIndex == levelSpawns[levelRow][0])
            {
                freeSlot=findFreeActor();
                if (freeSlot != -1)
                {
                    actors[freeSlot].init(levelSpawns[levelRow][1],
                    levelSpawns[levelRow][2],
                    levelSpawns[levelRow][0x3],0,
                    levelSpawns[levelRow][4],levelSpawns[levelRow][5],
                    0,levelSpawns[levelRow][0x6],
                    levelSpawns[levelRow][7],levelSpawns[levelRow][0x8]);                  
                }
            }
        }
        //固定角色生成
        for (int fixedRow =0; fixedRow < fixedSpawns.length; fixedRow++)
        {
            if (stageIndex == fixedSpawns[fixedRow][0])
            {
                freeSlot = findFreeActor();
                if (freeSlot != -1)
                {
                    // Rows are {stage, x, depth, last init argument}, and each of these actors
                    // gets type -6. sameSide separates it only from type 0, so only the player's
                    // attacks can reach it. updateGame runs no AI for it, since AI needs a type
                    // above 0, and drawActors draws it from sheet 6.
                    actors[freeSlot].init(0x1e,0x14,fixedSpawns[fixedRow][1],
                    0x00,fixedSpawns[fixedRow][2],0x01,
                    0x00,-0x06,0x01,fixedSpawns[fixedRow][0x3]);                   
                }
            }
        }
        spawnSlot =-1;
        loadProgress+=0x0a;
        repaint ();
        serviceRepaints ();
    }
    
    
    //释放图片
    public void releaseImages ()
    {
        // Dropping the references in both arrays makes the next loadLevel reload every image it
        // needs. gc runs after each one so memory is reclaimed image by image.
        for (int i = 0; i < playerImages.length; i++)
        {
            if (playerImages[i] != null)
            {
                playerImages[i] = null;
                System.gc ();
            }
        }
        for (int i = 0; i < tileImages.length; i++)
        {
            if (tileImages[i] != null)
            {
                tileImages[i] = null;
                System.gc ();
            }
        }
        
    }
    
    //返回空闲角色槽位
    public int findFreeActor ()
    {
        // Returns the lowest free index, or -1 when all 30 slots are taken, so callers must check
        // for -1. It needs every slot to be non-null, which loadLevel ensures.
        for (int i = 0; i < actors.length; i++)
        {
            if (actors[i].state == -1)
            {
                return i;
            }
        }
        return -1;
    }
    
    //两者都非0或相等时返回true
    public static boolean sameSide (int x, int y)
    {
        // Returns false only when exactly one of the two values is 0, which splits type 0, the
        // player, from every other type. For example, (0,0) gives true, (0,3) false, (3,-6) true
        // and (-6,0) false.
        if ((x == 0x00) || (y == 0x00))
        {
            if (x != y)
            {
                return false;
            }
        }
        return true;
    }
    
    //控制攻击
    /*@param attacker 攻击者
     */
    public static boolean tryAttack (Actor attacker, int move)
    {
        // Boxes are {x, depth, width, height}. The horizontal axis is world x and the vertical
        // axis is depth (posZ), so height here is a depth extent.
        int[] attackBox = new int[4];
        int[] targetBox = new int[4];
        // The sign of type is dropped, so negative types share attack rows with their absolute
        // value; move selects the row within that type.
        int type = Math.abs(attacker.type);
        // Mode 0 builds the box from targetX and savedZ; any other mode uses the current posX and
        // posZ.
        if (attacker.mode == 0)
        {
            if (attacker.facing == 0)
            {
                // Facing 0 mirrors the box about the attacker's width. With x 100, width 40,
                // offset 30 and box width 50, the box spans 60..110; facing right, 130..180.
                attackBox[0] = attacker.targetX + attacker.width
                        -attackFrames[type][move][0]-attackFrames[type][move][2];
                attackBox[1]=attackFrames[type][move][1]+attacker.savedZ;
                attackBox[2]=attackFrames[type][move][2];
                attackBox[3]=attackFrames[type][move][3];
            }
            else{
                attackBox[0]=attackFrames[type][move][0]+
                attacker.targetX;
                attackBox[1]=attackFrames[type][move][1]+
                attacker.savedZ;
                attackBox[2]=attackFrames[type][move][2];
                attackBox[3]=attackFrames[type][move][3];
            }
        }
        else if (attacker.facing == 0)
        {
            attackBox[0]=attacker.posX+attacker.width
                    -attackFrames[type][move][0]-attackFrames[type][move][2];
            attackBox[1]=attackFrames[type][move][1]+attacker.posZ;
            attackBox[2]=attackFrames[type][move][2];
            attackBox[3]=attackFrames[type][move][3];
        }
        else
        {
            attackBox[0]=
            attackFrames[type][move][0]+attacker.posX;
            
            attackBox[1]=
            attackFrames[type][move][1]+attacker.posZ;
            
            attackBox[2]=
            attackFrames[type][move][2];
            attackBox[3]=
            attackFrames[type][move][3];
        }
        for (int c=0;c<actors.length;c++){
            // Eligible targets are in use, on the ground (posY 0), not in state 3 or 0x0b, on the
            // other side by sameSide, and within 10 of the attacker's depth. The attacker itself
            // always fails the side test.
            if ((actors[c].state!= -1)
                        &&(actors[c].posY==0)
                        &&(actors[c].state!=0x3)
                        &&(!sameSide(actors[c].type,attacker.type))
                        &&(actors[c].state!=0xb)
                        &&(Math.abs(attacker.posZ-actors[c].posZ)<10)
                                ){
                targetBox[0]=actors[c].posX;
                targetBox[1]=actors[c].posZ;
                targetBox[2]=actors[c].width;
                targetBox[3]=actors[c].height;
                // Targets are boxed from their own position, width and height.
                if (rectsOverlap(attackBox, targetBox))
                {
                    // Hits on slot 0 leave hitCount alone. For enemies, a nonzero hitCount makes
                    // maybeStartAttack use half the divisor.
                    if (c!= 0)
                    {
                        actors[c].hitCount++;
                    }               
                    // A hit forces state 2, subtracts the row's damage from health, adds the same
                    // amount to waitTimer, and restarts the actor's timer.
                    actors[c].state=0x2;
                    actors[c].health-=attackFrames[type][move][4];
                    actors[c].waitTimer+=attackFrames[type][move][4];
                    actors[c].timer=0;
                    // Targets with a type of 0 or more turn to face the attacker, taking the
                    // facing opposite to it. Negative types keep their facing.
                    if (actors[c].type>=0)
                    {
                        if (attacker.facing == 0)
                        {
                            actors[c].facing=0x01;
                        }
                        else
                        {
                            actors[c].facing=0x00;
                        }
                        actors[c].phase= 0;
                    }
                    actors[c].onHit();
                    // An attacker in state 0x0b goes on hitting every target in the loop and then
                    // returns false. Any other state stops at the first hit and returns true.
                    if (attacker.state!=0xb)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    //判断矩形是否重叠
    public static boolean rectsOverlap (int[] r1, int[] r2)
    {
        // Two boxes {x, y, w, h} overlap when, on each axis, the span covering both is shorter
        // than the sum of their sizes. For example, x 60 w 50 against x 100 w 40 spans 60..140; 80
        // < 90, so they overlap on x. Edges that only touch give a span equal to the sum and do
        // not count.
        int minX;
        int maxX;
        int minY;
        int maxY;
        if (r1[0] < r2[0])
        {
            minX = r1[0];
            maxX = r2[0] + r2[2];
        }
        else{
            minX = r2[0];
            maxX = r1[0] + r1[2];
        }
        if (r1[1] < r2[1])
        {
            minY = r1[1];
            maxY = r2[1] + r2[3];
        }
        else
        {
            minY = r2[1];
            maxY = r1[1] + r1[3];
        }
        if (((maxX -minX) < (r1[2] + r2[2]))
                    &&((maxY -minY)< (r1[3] + r2[3])))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /*判断位置是否超出可行走区域
     */
    public static boolean isBlockedArea (int x, int y, int z, int w, int h)
    {
        int right=x+w;
        int bandDepth=40;
        int bandTop=56;
        // The band's top and depth change per stage; stage 0 keeps the defaults set above.
        if (stageIndex==1)
        {
            bandDepth=66;
            bandTop=35;
        }
        else if (stageIndex==2)
        {
            bandTop=28;
            bandDepth=67;
        }
        // Above the slanted strip, depth must lie in [bandTop, bandTop+bandDepth). That is 56..95
        // in stage 0, 35..100 in stage 1 and 28..94 in stage 2. x must also stay within the
        // camera limits.
        if ( (x < cameraMinX) || (z< bandTop)||
        (right> cameraMaxX) || (z>= (bandDepth+ bandTop)))
        {
            return true;
        }
        return false;
    }
    
    
    //判断是否为区域出现碰撞
    /*
     * 根据当前区段的边界和摄像机范围计算碰撞区域
     */
    public static boolean isBlockedGround (int x, int y, int z, int w, int h)
    {
        // Deepest walkable depth on the strip for each stage.
        int[] bottom={96,100,115};
        // Rearranged, the tests say a spot is walkable when levelBounds[s+1] - z <= x <=
        // levelBounds[s+2] + z, so the strip widens by one pixel on each side per unit of depth.
        // In stage 0, section 4, at depth 20, x may run from 1135 to 1680, further cut by the
        // camera limits.
        int dx1=levelBounds[stageIndex][cameraSection+1]
                    -levelBounds[stageIndex][cameraSection];
        int x1=x-levelBounds[stageIndex][cameraSection];
        int dz1=dx1-z;
        int x2 = x -levelBounds[stageIndex][cameraSection+2];
        if ( ((x1-dz1<0)||(x2-z>0)||
        (z<0)||(z>=bottom[stageIndex]))
                ||(x<cameraMinX)||(x+w>cameraMaxX) )
        {
            return true;
        }
        return false;
    }
    
    //键盘按下
    public void keyPressed (int key)
    {
    
        // Maps keys to bits of keyState: 0x01 for 4 or -3, 0x02 for 6 or -4, 0x04 for 2 or -1,
        // 0x08 for 8 or -2, 0x20 for 5 or -5, and one bit each for the rest. 0x01 and 0x02 move
        // left and right and cycle menus. 0x04 and 0x08 change depth and scroll help. 0x20 attacks
        // and confirms, 0x40 and 0x1000 start the two special moves, 0x800 pauses or goes back,
        // and 0x2000 confirms.
        switch(key)
        {
            case -7:
                keyState|=0x800;
                break;
            case -6:
                keyState|=0x2000;
                break;
            case -5:
                keyState|=0x20;
                break;
            case KEY_NUM0:
                keyState|=0x100;           
                break;
            case KEY_STAR:
                keyState|=0x400;
                break;
            case KEY_POUND:
                keyState|=0x80;
                break;
            case KEY_NUM4:
            case -3:
                keyState|=0x01;
                break;
            case KEY_NUM6:
            case -4:
                keyState|=0x02;
                break;
            case KEY_NUM8:
            case -2:
                keyState|=0x08;
                break;
            case KEY_NUM2:
            case -1:
                keyState |= 0x04;
                break;
            case KEY_NUM5:
                keyState|=0x20;
                break;
            case KEY_NUM1:
                keyState|=0x10;
                break;
            case KEY_NUM3:
                keyState|=0x200;
                break;
            case KEY_NUM7:
                keyState|=0x40;
                break;
            case KEY_NUM9:
                keyState|=0x1000;
                break;   
            default:
                break;
        }
    }
    
    //键盘释放
    public void keyReleased (int key)
    {
        switch(key)
        {
            case -7:
                // Each release clears exactly the one bit its press set.
                keyState&=~0x800;
                break;
            case -6:
                keyState&=~0x2000;
                break;
            case -5:
                keyState&=~0x20;
                break;
            case KEY_NUM0:
                keyState&=~0x100;           
                break;
            case KEY_STAR:
                keyState&=~0x400;
                break;
            case KEY_POUND:
                keyState&=~0x80;
                break;
            case KEY_NUM4:
            case -3:
                keyState&=~0x01;
                break;
            case KEY_NUM6:
            case -4:
                keyState&=~0x02;
                break;
            case KEY_NUM8:
            case -2:
                keyState&=~0x08;
                break;
            case KEY_NUM2:
            case -1:
                keyState&=~0x04;
                break;
            case KEY_NUM5:
                keyState&=~0x20;
                break;
            case KEY_NUM1:
                keyState&=~0x10;
                break;
            case KEY_NUM3:
                keyState&=~0x200;
                break;
            case KEY_NUM7:
                keyState&=~0x40;
                break;
            case KEY_NUM9:
                keyState&=~0x1000;
                break;   
            default:
                break;
        }
    }
    
    
    //更新敌人AI
    public void updateEnemyAI (int enemyIndex)
    {
        int distX, distZ, dist, i;
        int attackRange = 50;
        int moveSpeed = 0;
        int attackOdds = 0;
        int idleFrames = 0;
        // Counts every call, including enemies that do not act this frame; updateGame compares the
        // total with 3 on the next frame.
        enemyCount++;
        // An enemy starts the first time its right edge is left of the screen's right edge, and it
        // stays started. Until then it neither chases nor attacks.
        if ((actors[enemyIndex].posX +
                    actors[enemyIndex].width)< (cameraX+ screenWidth)
                    &&(actors[enemyIndex].started==false))
        {
            actors[enemyIndex].started = true;
        }
        // A started actor with the mirrored flag takes the first lockedTargets entry that is still
        // -1; the loop stops after one entry.
        if ((actors[enemyIndex].mirrored)
                    &&(actors[enemyIndex].started))
        {
            i=0;
            while (i<2)
            {
                if (lockedTargets[i]== -1)
                {
                    lockedTargets[i]=(byte) enemyIndex;
                    break;
                }
            i++;
            }    
        }
        // The enemy acts only when it has started, the player is not in state 3, and the enemy
        // itself is in state 0 or 1. Enemies in any other state only run their update.
        if ((actors[enemyIndex].started) &&
                    ((actors[0].state != 3)) &&
                    ((actors[enemyIndex].state == 0)
                    ||(actors[enemyIndex].state == 1)))
        {
            distX = Math.abs(actors[0].posX
                    - actors[enemyIndex].posX);
            distZ = Math.abs(actors[0].posZ -
                    actors[enemyIndex].posZ);
            dist = distX + distZ;
            // Settings per type: type 1 moves 2 per frame and attacks 1 in 6 times, type 2 moves 2
            // to 4 and attacks 1 in 4, and type 3 moves 2 and attacks 1 in 4. Types 4 and 5 move 4
            // to 6 and 5 to 7 and attack 1 in 2. idleFrames sets how long a pause lasts, and any
            // other type keeps 0 for all three.
            switch (actors[enemyIndex].type)
            {
                case 0x01:
                    moveSpeed = 0x02;
                    attackOdds = 0x06;
                    idleFrames = 0x28;
                    break;
                case 0x02:
                    moveSpeed = (random.nextInt() >>> 1) % 0x03 + 0x02;
                    attackOdds = 0x04;
                    idleFrames = 0x1e;
                    break;
                case 0x03:
                    moveSpeed = 0x02;
                    attackOdds = 0x04;
                    idleFrames = 0x14;
                    break;
                case 0x04:
                    moveSpeed = (random.nextInt() >>> 1) % 0x03 + 0x04;
                    attackOdds = 0x02;
                    idleFrames = 0x0a;
                    break;
                case 0x05:
                    moveSpeed = (random.nextInt() >>> 1) % 0x03 + 0x05;
                    attackOdds = 0x02;
                    idleFrames = 0x0a;
                    break;
                default:
                    break;
            }
            if (actors[enemyIndex].state != 0x0c)
            {
                // The attack zone is 50 px across and 4 in depth. Inside it the enemy turns to the
                // player and rolls to attack instead of moving.
                if ((distX <= attackRange) &&
                (distZ <= 0x04))
                {
                    if ((actors[0].posX)>(actors[enemyIndex].posX))
                    {
                        actors[enemyIndex].facing = 0x01;
                    }
                    else
                    {
                        actors[enemyIndex].facing = 0x00;
                    }
                    maybeStartAttack (enemyIndex, attackOdds);
                }
                else
                {
                    // Each enemy counts down chaseTimer. When it hits 0, a 1-in-7 roll gives a
                    // short idle of idleFrames frames; otherwise the count starts at 150. It chases
                    // while the count is above idleFrames and idles facing the player
                    // below it. Type 1: 110 chase frames, then 40 idle.
                    if (actors[enemyIndex].chaseTimer== 0x00)
                    {
                        if (((random.nextInt()>>>1)%0x07)==0x00)
                        {
                            actors[enemyIndex].chaseTimer = idleFrames;
                            actors[enemyIndex].state = 0x00;
                        }
                        else
                        {
                            actors[enemyIndex].chaseTimer = 150;
                        }
                    }
                    else if (actors[enemyIndex].chaseTimer>idleFrames)
                    {
                        moveTowardPlayer (enemyIndex, moveSpeed, dist);
                    }
                    else
                    {
                        if (actors[0].posX>(actors[enemyIndex].posX))
                        {
                            actors[enemyIndex].facing = 0x01;
                        }
                        else
                        {
                            actors[enemyIndex].facing = 0x00;
                        }
                        actors[enemyIndex].state = 0x00;
                    }
                    actors[enemyIndex].chaseTimer--;
                }
            }
        }
    }
    
    /**
     * State 4 with timer 0 starts the enemy's attack. Type 1, with odds 6, succeeds 1 in 6 times
     * normally, but 1 in 3 after tryAttack has hit it; a success on that second roll also clears
     * hitCount.
     */
    public void maybeStartAttack (int i, int odds)
    {
        // odds must be at least 2, since odds>>1 is also used as a divisor. With attackOdds
        // 2, the second roll always succeeds.
        if ((actors[i].hitCount == 0x00)&&
                ((random.nextInt()>>>1)%odds==0x00))
        {
            actors[i].state =0x04;
            actors[i].timer=0x00;
        }
        else if ((actors[i].hitCount != 0x00) &&
            ((random.nextInt()>>>1)%(odds>>1) == 0x00))
        {
            actors[i].state = 0x04;
            actors[i].timer = 0x00;
            actors[i].hitCount=0x00;
        }
    }
    
    /*
     *移动敌人靠近玩家
     */
    public void moveTowardPlayer (int enemyIndex, int speed, int distance)
    {
        int xDelta, zDelta;
        // Moves speed units along the straight line to the player, scaled by the Manhattan
        // distance. speed 2, dx 120, dz 30, distance 150 gives x +1 and z 0,
        // since integer division truncates. The caller reaches this only outside the 50 by 4
        // attack zone, so the distance is never 0.
        xDelta = speed* (actors[0].posX
                    - actors[enemyIndex].posX)/distance;
        
        zDelta = speed* (actors[0].posZ
                    - actors[enemyIndex].posZ)/distance;
        
        // When both steps truncate to 0, the enemy keeps its state and does not move. Facing
        // follows only the x step, so a pure depth move leaves it facing 0.
        if ((xDelta != 0x00)||(zDelta != 0x00))
        {
            actors[enemyIndex].state = 0x01;
            if (xDelta > 0x00)
            {
                actors[enemyIndex].facing = 0x01;
            }
            else
            {
                actors[enemyIndex].facing = 0x00;
            }
            actors[enemyIndex].translate(xDelta,0x00,zDelta);
        }
    }
    
    
    //更新玩家
    public void updatePlayerInput ()
    {
        int zDelta;
        int xDelta;
        // Only states 0 and 1 fall through to movement. The other listed states handle their one
        // key and return, and any unlisted state ignores input.
        switch (actors[0].state)
        {
            // While hurt, only the 0x1000 move can break out. A full stamina gauge pays for it and
            // is emptied; otherwise 10 health is spent, and only if more than 10 remain.
            case 0x02:
                if ((pressedKeys & 0x1000)!=0x00)
                {
                    if (actors[0].stamina>=actors[0].maxStamina)
                    {
                        actors[0].stamina=0x00;
                        actors[0].state=0x0b;
                    }
                    else
                    {
                        if (actors[0].health>0x0a)
                        {
                            actors[0].health-=0x0a;
                            actors[0].state=0x0b;
                        }
                    }    
                }
                return;
            // During states 4 and 5, a fire press sets slot 0's hitCount to 1 or 2. This method
            // sets it and also resets it to 0 when an attack starts from state 0.
            case 0x04:
                if ((pressedKeys & 0x20)!=0x00)
                {
                    actors[0].hitCount=0x01;
                }
                return;
            case 0x03:
                return;
            case 0x01:
                break;
            case 0x05:
                if ((pressedKeys & 0x20)!=0x00)
                {
                    actors[0].hitCount=0x02;
                }
                return;
            case 0x00:
                // When several keys are pressed in one frame, fire takes priority over 7 (0x40),
                // and 7 over 9 (0x1000).
                if ((pressedKeys & 0x20)!=0x00)
                {
                    actors[0].hitCount = 0x00;
                    actors[0].state = 0x04;
                }
                else if ((pressedKeys & 0x40)!=0x00)
                {
                    // Same cost rule as the hurt case: a full gauge is spent if available,
                    // otherwise 10 health if more than 10 remain, otherwise nothing happens. With
                    // maxStamina 150 and one point refilled per frame, the free use returns 150
                    // frames (7.5 s at 50 ms a frame) after it is spent.
                    if (actors[0].stamina>=actors[0].maxStamina)
                    {
                        actors[0].stamina=0x00;
                        actors[0].state=0x0c;
                    }
                    else if (actors[0].health>0x0a)
                    {
                        actors[0].health-=0x0a;
                        actors[0].state=0x0c;
                    }
                }
                else if ((pressedKeys & 0x1000)!= 0x00)
                {
                    if (actors[0].stamina>=actors[0].maxStamina)
                    {
                        actors[0].stamina=0x00;
                        actors[0].state=0x0b;
                    }
                    else if (actors[0].health>0x0a)
                    {
                        actors[0].health-=0x0a;
                        actors[0].state=0x0b;
                    }        
                }
                break;
            default:
                return;
        }
        xDelta = 0x00;
        zDelta = 0x00;
        // Movement reads held keys, one axis per frame, checking 0x04, 0x08, 0x01 and 0x02 in that
        // order. Depth moves by 2 and x by 4, so a diagonal press changes only depth.
        if ((prevKeys & 0x04)!=0x00)
        {
            zDelta -= 0x02;
        }
        else if ((prevKeys & 0x08)!=0x00)
        {
            zDelta += 0x02;
        }
        else if ((prevKeys & 0x01)!=0x00)
        {
            actors[0].facing = 0x00;
            xDelta -= 0x04;
        }
        else if ((prevKeys & 0x02)!=0x00)
        {
            actors[0].facing = 0x01;
            xDelta += 0x04;
        }
        // Below these depths (56, 40 and 28 per stage), the player is on the slanted strip checked
        // by isBlockedGround; at or beyond them, the flat band checked by isBlockedArea applies.
        // In stage 0, moving from depth 54 to 56 switches to the band test.
        int[] zLimits={0x38,0x28,0x1c};
        if((xDelta != 0)||(zDelta != 0))
        {
            if (actors[0].state == 0x00)
            {
                actors[0].state=0x01;
            }
            if ((actors[0].posZ+zDelta)<zLimits[stageIndex])
            {
                if (!(isBlockedGround (actors[0].posX+xDelta,
                            actors[0].posY,actors[0].posZ+zDelta,
                            actors[0].width,
                                        actors[0].height)))
                {
                    actors[0].translate(xDelta,0x00,zDelta);
                }
            }
            else if (!(isBlockedArea (actors[0].posX+xDelta,
                            actors[0].posY,actors[0].posZ+zDelta,
                            actors[0].width,
                        actors[0].height)))
            {
                actors[0].translate(xDelta, 0x00, zDelta);
            }
        }
        else if (actors[0].state == 0x01)
        {
            actors[0].state=0x00;
        }
    
    }
    
    //读取按键
    public void readKeys ()
    {
        // A key counts as pressed only on the one frame it first shows up in keyState. For
        // example, keyState 0x21 after 0x01 gives pressedKeys 0x20. A press and release that both
        // happen between two samples is never seen.
        pressedKeys=(keyState & ~prevKeys);
        prevKeys=keyState;
    }
    
    //更新游戏中的数据
    public void updateGame ()
    {
        int i;
        switch (screenState)
        {
            // Game over and victory wait 50 frames or for any new key press, then stop the music
            // and open the main menu.
            case 0x0b:
            case 0x0c:
                if (pressedKeys!=0x00)
                {
                    stopMusic ();
                    screenState = 0x06;
                    menuCursor = 0x00;
                }
                if (stateTimer!=0x00)
                {
                    stateTimer--;
                }
                else
                {
                    stopMusic ();
                    screenState = 0x06;
                    menuCursor = 0x00;
                    stateTimer = 0x00;
                }
                break;
            case 0x01:
                // When the clock runs out, the player is forced into state 3 with 0 health and a
                // waitTimer of 100.
                if (timeLeft == 0x00)
                {
                    actors[0].state=0x03;
                    actors[0].waitTimer=100;
                    actors[0].health=0x00;
                }
                // Slot 0 reaching state -1 signals a death. With a life left, the player is
                // restored where it stands with 100 health and a fresh 90-unit clock; otherwise
                // the game-over screen follows.
                if ((actors[0].state==-1)&&(lives>0))
                {
                    lives--;
                    timeLeft = 90;
                    actors[0].health = 100;
                    if (!actors[0].visible)
                    {
                        actors[0].visible=true;
                    }
                    actors[0].state =0x00;
                }
                if ((actors[0].state == -1)&&(lives==0))
                {
                    screenState = 0x0b;
                    stateTimer = 50;
                    return;
                    
                }
                // Counts down the stage title that paint shows while this is above 0.
                if (stateTimer > 0)
                {
                    stateTimer--;
                }
                //创建出新敌人
                if (lockedTargets[0]!= -1)
                {
                    // Once the tracked actor's slot is free again, the stage is cleared; the rest
                    // of this frame still runs.
                    if (actors[lockedTargets[0]].state== -1)
                    {
                        screenState = 0x02;
                    }
                    // enemyCount still holds last frame's count of enemies run through
                    // updateEnemyAI, because it is reset below only just before that loop.
                    // Reinforcements therefore appear only while fewer than three enemies were
                    // active.
                    if (enemyCount < 3)
                    {
                        // Slot 0 is never returned here: the respawn above has already moved the
                        // player out of state -1, or the method has returned. Each new enemy
                        // enters 30 px beyond the left or right screen edge at depth 40, already
                        // started so it chases at once. At most one arrives per frame.
                        i =findFreeActor();
                        if (i != -1)
                        {
                            if (((random.nextInt()>>>1)%2)==0)
                            {
                                actors[i].init(20,30,
                                cameraX-30,0,40,1,0,
                                reinforcementTypes[stageIndex],100,-1);
                                actors[i].started = true;
                            }
                            else
                            {
                                actors[i].init(20,30,
                                cameraX+screenWidth+30,0,40,0,0,
                                reinforcementTypes[stageIndex],100,-1);
                                actors[i].started = true;
                            }
                        }
                    }
                }
                // A pending power-up starts its countdown when none is running: 300 frames for
                // kind 0, 100 for kind 1 and 2 for kind 2. Its effect begins on the next frame.
                if (powerUpTimer == 0x00)
                {
                    if (pendingPowerUp==0x00)
                    {
                        powerUpTimer=0x12c;
                    }
                    else if (pendingPowerUp==0x01)
                    {
                        powerUpTimer=0x64;
                    }
                    else if (pendingPowerUp==0x02)
                    {
                        powerUpTimer=0x02;
                    }
                    
                }
                else if (powerUpTimer==0x01)
                {
                    // At count 1 the power-up ends: any boost is taken off, and the pending kind
                    // is cleared so the next pickup can start.
                    endDamageBoost ();
                    pendingPowerUp=-1;
                    powerUpTimer=0x00;
                }
                else if (powerUpTimer>0x00)
                {
                    // The damage boost adds 10 to the first four attack rows of type 0 on the
                    // countdown's first frame only. endDamageBoost takes it off again.
                    if ((pendingPowerUp==0x00)&&
                    (powerUpTimer==0x12c))
                    {
                        for (i=0x00; i<4; i++)
                        {
                            attackFrames[0x00][i][0x04]+=0x0a;
                        }
                    }
                    else if (pendingPowerUp==0x01)
                    {
                        // Heals one point per frame on counts 100 down to 2, so the countdown
                        // restores up to 99 health.
                        if (actors[0].health<actors[0].maxHealth)
                        {
                            actors[0].health++;
                        }
                    }
                    else if (pendingPowerUp==0x02)
                    {
                        // Kind 2 takes effect on one frame only: count 2 applies it and drops to
                        // 1, and the next frame ends it. Slot 0 is skipped.
                        for (i=0x01; i<actors.length; i++)
                        {
                            if ((actors[i].state!= -1)&&
                            (actors[i].started)&&(!actors[i].mirrored))
                            {
                                actors[i].state=0x02;
                                actors[i].health=0x00;
                                actors[i].waitTimer=0x32;
                            }
                        }
                    }
                    powerUpTimer--;
                }
                tickCounter++;
                // The stamina gauge refills by one each frame up to maxStamina.
                if (actors[0].stamina<actors[0].maxStamina)
                {
                    actors[0].stamina++;
                }
                if (tickCounter==0x3c)
                {
                    timeLeft--;
                    tickCounter=0;
                    
                }
                // Facing right past entry 3 of the stage's levelBounds switches to section 4, and
                // facing left before it switches back to section 0. In stage 0 the switch point is
                // x 620.
                if ((actors[0].facing==0x01)&&
                (actors[0].posX>levelBounds[stageIndex][3]))
                {
                    cameraSection=0x04;
                    
                }
                else if ((actors[0].facing==0x00)&&
                (actors[0].posX<levelBounds[stageIndex][3]))
                {
                    cameraSection=0x00;
                }
                // Input runs before updateCamera so the camera follows this frame's move, and both
                // run before the actor loop.
                updatePlayerInput ();
                updateCamera (6);
                // Resetting here, after the spawn check and before the actor loop, is what lets
                // enemyCount count active enemies for the next frame.
                enemyCount=0x00;
                // Every slot's update runs, whether free or not; only active slots with a type
                // above 0 get AI first.
                for (i=0x00; i<actors.length; i++)
                {
                    if ((actors[i].state!= -1)&&
                    (actors[i].type>0x00))
                    {
                        updateEnemyAI (i);
                    }
                    actors[i].update ();
                }
                // Pause opens on 0x800 with its cursor on the first item.
                if ((pressedKeys&0x800)!=0x00)
                {
                    screenState=0x0a;
                    menuCursor=0x00;
                }
                break;
            case 0x03:
                // A new game always starts at stage 0 with 2 spare lives, so the third death ends
                // it.
                stageIndex = 0x00;
                lives = 2;
                loadMusic ();
                loadLevel ();
                
                playMusic (-1);
                screenState = 0x01;
                break;
            case 0x09:
                // The help screen cycles stateTimer through 0..5, and paint draws the more-text
                // pointer only on 0, one frame in six. Up moves back one line, but not below 0.
                // Down moves on only while drawWrappedText reported more text.
                stateTimer=stateTimer!=0x05?(stateTimer+1):0;
                if ((pressedKeys&0x04)!=0x00)
                {
                    menuCursor=menuCursor>0x00?(menuCursor-1):0x00;
                }
                else if ((pressedKeys&0x08)!=0x00)
                {
                    menuCursor= textComplete?++menuCursor:
                        menuCursor;
                }
                else if ((pressedKeys&0x800)!=0x00)
                {
                    screenState=0x06;
                    stateTimer=0x00;
                    menuCursor=0x00;
                }
                break;
            case 0x08:
                // Handled the same way as the help screen.
                stateTimer=stateTimer!=0x05?(stateTimer+1):0;
                if ((pressedKeys&0x04)!=0x00)
                {
                    menuCursor=menuCursor>0x00?(menuCursor-1):0x00;
                }
                else if ((pressedKeys&0x08)!=0x00)
                {
                    menuCursor= textComplete?++menuCursor:menuCursor;
                }
                else if ((pressedKeys&0x800)!=0x00)
                {
                    screenState=0x06;
                    stateTimer=0x00;
                    menuCursor=0x00;
                }
                break;
            case 0x0a:
                // In the pause menu, 5 or the 0x2000 key confirms. Item 0 resumes play, item 1
                // toggles music and restarts it when switching on, and item 2 stops the music and
                // opens the main menu.
                if (((pressedKeys&0x20)!=0x00)||
                ((pressedKeys&0x2000)!=0x00))
                {
                    if (menuCursor==0x00)
                    {
                        screenState=0x01;
                    }
                    else if (menuCursor==0x01)
                    {
                        if (musicEnabled)
                        {
                            stopMusic ();
                            musicEnabled=false;
                        }
                        else
                        {
                            musicEnabled=true;
                            playMusic (-1);
                        }
                        
                    }
                    else if (menuCursor==0x02)
                    {
                        stopMusic ();
                        screenState=0x06;
                        menuCursor=0x00;
                    }
                }
                // 0x01 and 0x02 cycle through the three items, wrapping at both ends.
                if ((pressedKeys&0x01)!=0x00)
                {
                    moveMenuUp (0x00, 2);
                }
                if ((pressedKeys&0x02)!=0x00)
                {
                    moveMenuDown (2, 0x00);
                }
                break;
            case 0x06:
                // Cycles 0..3 to drive the arrow wobble in paint.
                stateTimer=stateTimer!=0x03?(stateTimer+1):0x00;
                if (((pressedKeys&0x20)!=0x00)||
                ((pressedKeys&0x2000)!=0x00))
                {
                    switch(menuCursor)
                    {
                        // Starting a game goes through the loading state, which resets the stage
                        // and lives.
                        case 0x00:
                            screenState = 0x03;
                            loadProgress = 0x00;
                            
                            return;
                        case 0x01:
                            screenState = 0x09;
                            menuCursor = 0x00;
                            
                            return;
                        case 0x02:
                            // screenState 0 ends the loop in run, which destroys the app and
                            // closes the player.
                            screenState = 0x00;
                            return;   
                        default:
                            return;
                    }
                }
                else if ((pressedKeys & 0x01)!=0x00)
                {
                    moveMenuUp (0x00, 2);
                }
                else if ((pressedKeys & 0x02) != 0x00)
                {
                    moveMenuDown (2, 0x00);
                }
                break;
            case 0x05:
                // Cycles 0..15; paint shows the prompt only above 5, on 10 of every 16 frames.
                stateTimer=stateTimer!=15?(stateTimer+1):0;
                if (pressedKeys!=0x00)
                {
                    stateTimer=0x00;
                    screenState=0x06;
                }
                break;
            case 0x04:
                // The splash lasts 80 frames, about 4 s. Its image is then released before the
                // banner loads, and the help box is set 15 px inside each screen edge.
                if (stateTimer==0x50)
                {
                    screenState=0x05;
                    stateTimer=0x00;
                    cloudImage=null;
                    System.gc ();
                    bannerImage=loadImage("o1");
                    textBounds[0x00]= 0x0f;
                    textBounds[0x01]= 0x0f;
                    textBounds[0x02]= screenWidth-0x0f;
                    textBounds[0x03]= screenHeight-0x0f;
                }
                else
                {
                    stateTimer++;
                }
                break;
            case 0x02:
                // The stage-clear screen runs until stateTimer passes 120. It then loads the next
                // stage, or after stage 2 opens the victory screen for 50 frames.
                if (stateTimer > 120)
                {
                    if (stageIndex != 2)
                    {
                        stopMusic ();
                        stageIndex++;
                        loadLevel ();
                        playMusic (-1);
                        screenState = 0x01;
                        break;
                    }
                    screenState = 0x0c;
                    stateTimer = 50;
                    break;
                }
                i=0x00;
                while (i<0x03)
                {
                    if (barValues[i] < barTargets[i])
                    {
                        barValues[i]++;
                    }
                    i++;
                }
                if (displayCounter < displayTarget)
                {
                    displayCounter++;
                }
                if (displayedTime < (99- timeLeft))
                {
                    displayedTime++;
                }
                if ((stateTimer % 0x28)>=0x14)
                {
                    if ((stateTimer % 0x28) == 0x14)
                    {
                        animTick = 0x05;
                    }
                    else if (stateTimer % 0x02 == 0x00)
                    {
                        animTick++;
                    }
                }
                else
                {
                    animTick = 0x00;
                }
                stateTimer++;
                break;
            default:
                break;
        }
    }
    //摄像机更新
    public void updateCamera (int step)
    {
        // Counts started actors in slots 1..29 to decide whether the view is locked.
        int activeCount = 0;
        for (int j=1; j < actors.length; j++)
        {
            if (actors[j].started)
            {
                activeCount++;
            }
        }
        if ((cameraX-cameraMinX)>100)
        {
            cameraMinX = cameraX - 100;
        }
        if (cameraMinX < 0)
        {
            cameraMinX = 0;
        }
        if (activeCount < 3)
        {
            cameraMaxX = worldWidth- screenWidth;
        }
        else if (cameraMaxX == (worldWidth - screenWidth))
        {
            cameraMaxX = cameraX + screenWidth;
        }
        int targetX;
        // The target keeps the player 50 px from the left edge when facing right and 100 px when
        // facing left. It is then clamped so the view stays between cameraMinX and cameraMaxX -
        // screenWidth.
        if (actors[0].facing == 1)
        {
            targetX = actors[0].posX - 0x32;
        }
        else
        {
            targetX = actors[0].posX -0x64;
        }
        if (targetX < cameraMinX)
        {
            targetX = cameraMinX;
        }
        else if (targetX > (cameraMaxX- screenWidth))
        {
            targetX = cameraMaxX - screenWidth;
        }
        // The camera moves by step pixels per frame and snaps once it is within 4. With a step
        // of 6, a gap of 5 overshoots by 1 and then snaps.
        if (Math.abs(cameraX - targetX) > 4)
        {
            if (cameraX > targetX)
            {
                cameraX -= step;
            }
            else if (cameraX < targetX)
            {
                cameraX+= step;
            }
        }
        else
        {
            cameraX = targetX;
        }
    }
    
    //渲染背景
    public void renderBackground (Graphics g)
    {
        // Stage 0 gets a starfield redrawn at random each frame, and stage 1 gets rain plus a
        // periodic logo flash; stage 2 gets nothing here.
        if (stageIndex == 0x00)
        {
            drawStarfield (g);
        }
        else if (stageIndex == 0x01)
        {
            drawRain (g);
            if (titleTimer>0xc8)
            {
                if (titleTimer<0xcd)
                {
                    g.drawImage (logoImage, 80, 5, 0x14);
                    titleTimer++;
                }
                //闪烁
                blinkPhase -= 0x20000000;
                if (blinkPhase == 0x10ffffff)
                {
                    blinkPhase = 0xf0ffffff;
                    titleTimer = 0;
                }
            }
            else
            {
                titleTimer++;
            }
            
        }
    }
    //渲染头顶
    public void renderHud (Graphics g)
    {
        // Draws a small x between the lives label and the digit. digitStrings[lives] needs lives
        // in 0..9, which holds because lives starts at 2 and only drops.
        g.setColor (0x00eeedfd);
        g.drawLine(58,32,63,41);
        g.drawLine(58,41,63,32);
        g.setColor (0x00ffffff);
        g.drawString ("\u751f\u547d\uff1a",10,30,0x14);
        g.drawString (digitStrings[lives], 65, 30, 0x14);
        g.drawImage (heartImage, 10, 10, 0x14);
        // Health and stamina bars are 60 px wide with no background; for example, 75 of 100 health
        // fills 45 px.
        drawColoredBar(g,36,14,60,3,0x0008d718,-1,
        actors[0].health,actors[0].maxHealth);
        // A full stamina gauge blinks between white and blue on alternate frames.
        if (actors[0].stamina >= actors[0].maxStamina)
        {
            if (blinkToggle>0)
            {
                drawColoredBar(g,36,23,60,3,16777215,-1,
                    actors[0].stamina,actors[0].maxStamina);
            }
            else
            {
                drawColoredBar(g,36,23,60,3,0x60c8e8,-1,
                    actors[0].stamina,actors[0].maxStamina);
            }
            blinkToggle++;
            blinkToggle%=2;
        }
        else
        {
            drawColoredBar(g,36,23,60,3,0x60c8e8,-1,
                    actors[0].stamina,actors[0].maxStamina);
        }
    }
    
    
    //渲染条
    public void drawBar (Graphics g, int x, int y, int width, int health,int maxHealth)
    {
        // A 4-px black frame 10 px above y holds a red 2-px track and a yellow fill of health *
        // (width - 2) / maxHealth. Width 20 and 50 of 100 health gives 9 px. A result of 0 or less
        // draws no fill.
        g.setColor (0x0);
        g.fillRect (x, y - 0x0a,width,0x04);
        g.setColor (0x00f80000);
        g.fillRect (x+1, y -9,width-2,0x02);
        g.setColor (0x00f7f300);
        g.fillRect (x+1,y -9,health *(width-2)/maxHealth,0x02);
    }
    
    //血
    public void drawColoredBar (Graphics g, int x, int y, int w, int h, int color, int background,
                    int health, int maxHealth)
    {
        // A background of -1 or less means none is drawn. The fill width is health * w /
        // maxHealth, multiplied first so integer division keeps precision.
        if (background > -1)
        {
            g.setColor (background);
            g.fillRect (x, y, w, h);
        }
        g.setColor (color);
        g.fillRect (x, y, health * w / maxHealth, h);
    }
    
    //绘制计时器
    public void drawTimer (Graphics g)
    {
        // Draws two digits with a leading zero, so 7 shows as 07. Values outside 0..99 would index
        // past digitStrings, so they are skipped.
        if ((timeLeft<0x00)||(timeLeft>0x63))
        {
            return;
        }
        g.setColor (0xffffff);
        g.drawString ((digitStrings[(timeLeft / 0x0a)] +
        digitStrings[(timeLeft % 0x0a)]), 105, 19, 0x14);
        
    }
    
    //绘制敌人生命条
    public void drawEnemyHealthBar (Graphics g, int enemyIndex, int dy, int x, int y)
    {
        // Draws a 102-px two-tone frame with a dark 98-px track. The red fill is health * 98 /
        // maxHealth, so 200 of 400 gives 49 px; dy shifts the bar within the panel.
        g.setColor (0x00eeedfd);
        g.fillRect (0x1d + x, 0xa + dy
                    + y, 0x66, 0x04);
        g.setColor (0x00b5aec6);
        g.fillRect (0x1d + x, 0xe + dy
                    + y, 0x66, 0x04);
        g.setColor (0x00101010);
        g.fillRect (0x1f + x, 0xc + dy
                    + y, 0x62, 0x04);
        g.setColor (0x00f70000);
        g.fillRect (0x1f + x, 0xc + dy
                    + y, actors[enemyIndex].health * 0x62 / actors[enemyIndex].maxHealth, 0x04);
    }
    
    //绘制敌人状态
    public void drawEnemyStatus (Graphics g, int x, int y)
    {
        // Only the first tracked actor gets the panel: a 25 by 25 cell from hudImage picked by
        // stageIndex, then its health bar.
        if (lockedTargets[0]!=-1)
        {
            drawTiledFrame(g,x,y,0x19,0x19,stageIndex,hudImage);
            drawEnemyHealthBar(g,lockedTargets[0],0x0,x,y);
        }
        
    }
    
    
    //绘制箭头
    public void drawArrows (Graphics g, int leftX, int leftY, int rightX, int rightY)
    {
        // DirectGraphics takes colours with alpha, so 0x99 in the top byte draws the arrows partly
        // transparent. The left triangle's tip is at (leftX, leftY) pointing left, and the right
        // one points right, 5 px past rightX. Each is 10 px tall, filled and then outlined.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics (g);
        int color=0x990058F8;
        directGraphics.fillTriangle (leftX, leftY, leftX + 0x05, leftY - 0x05, leftX
                    + 0x05, leftY + 0x05, color);
        directGraphics.fillTriangle (rightX, rightY - 0x05, rightX
                    + 0x05, rightY, rightX, rightY + 0x05, color);
        directGraphics.drawTriangle (leftX, leftY, leftX + 0x05, leftY - 0x05, leftX
                    + 0x05, leftY + 0x05, color);
        directGraphics.drawTriangle (rightX, rightY - 0x05, rightX
                    + 0x05, rightY, rightX, rightY + 0x05, color);
    }
    
    //绘制边框
    public void drawLetterbox(Graphics g)
    {
        // Two 20-px black bands across the top and bottom of the screen.
        g.setColor (0x0);
        g.fillRect (0,0,screenWidth,0x14);
        g.fillRect (0,screenHeight-0x14,screenWidth,0x14);
    }
    
    //绘制滚动的云图
    public void drawScrollingCloud(Graphics g)
    {
        // Moves the strip 3 px left per frame and draws two copies side by side. Once the first
        // copy is wholly off the left edge, the offset jumps right by one image width so the strip
        // repeats without a gap.
        if (bgScrollX + cloudImage.getWidth()<0x00000000)
        {
            bgScrollX+=cloudImage.getWidth();
        }
        else
        {
            bgScrollX-=0x03;
        }
        g.drawImage (cloudImage, bgScrollX, 20, 0x14);
        g.drawImage (cloudImage, (bgScrollX + cloudImage.getWidth()), 0x14, 0x14);
    }
    //绘制
    public void paint (Graphics g)
    {
        String pressAnyKey = "\u6309\u4efb\u610f\u952e\u8fdb\u5165";
        
        int[] sourceRect=new int[5];
        switch (screenState)
        {
            case 0x06:
                //渲染菜单
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, screenHeight);
                g.setColor (0x00d91a1a);
                // Without parentheses, >> binds after the subtraction, so this is (screenWidth -
                // width) / 2 and the banner is centred.
                g.drawImage (bannerImage, screenWidth - bannerImage.getWidth()
                        >> 1, 0, 0x14);
                // stateTimer cycles 0..3 here, so the arrows sit 2 px closer in on counts 0 and 3
                // and 2 px further out on counts 1 and 2.
                if (stateTimer % 3 == 0)
                {
                    drawArrows (g, 52, 214, 127, 214);
                }
                else
                {
                    drawArrows (g, 50, 214, 129, 214);
                }
                drawOutlinedText (g, menuLabels[menuCursor],
                    0x00ffffff, 0x58f8, (screenWidth>>1) - 0x000c,
                    screenHeight - 0x00000013, 0x14,smallFont);
                break;
            case 0x0b:
                // Game over shows frame 20 of the player sheet, and victory below shows frame 0.
                sourceRect = getFrameRect(0,0x14);
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, screenHeight);
                drawClippedSprite (g,0x28,0x5a,
                    sourceRect[0], 0, sourceRect[2], sourceRect[3],
                        playerImages[0]);
                g.setColor (0xffffff);
                drawOutlinedText (g, "\u6e38\u620f\u5931\u8d25",
                    0x00ffffff, 0x58f8,0x37,0x3c,0x14,titleFont);
                break;
            case 0x0c:
                sourceRect = getFrameRect(0,0);
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, screenHeight);
                drawClippedSprite (g,0x41,0x50,
                    sourceRect[0], 0, sourceRect[2], sourceRect[3],
                        playerImages[0]);
                g.setColor (0xffffff);
                drawOutlinedText(g,"\u6e38\u620f\u80dc\u5229",
                    0x00ffffff, 0x58f8,0x37,0x3c,0x14,titleFont);
                break;
            case 0x01:
                //渲染游戏
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, screenHeight);
                // The play screen is layered back to front: far background, ground, scenery,
                // actors, then the HUD on top.
                drawFarBackground (g);
                drawGround (g);
                drawSceneryObjects(g);
                // Any exception while drawing actors is printed and the HUD is still drawn, so one
                // failure does not cut the frame short.
                try
                {
                    drawActors (g);
                }
                catch (Exception ex)
                {
                    System.out.println ("..."+ex);
                }
                renderHud(g);
                drawTimer(g);
                //敌人状态
                drawEnemyStatus (g, 0xf, 180);
                // The outline colour of the stage title changes per stage.
                int color=0x58f8;
                if (stageIndex == 1)
                {
                    color = 0xff00;
                }
                else if (stageIndex == 2)
                {
                    color=0xff0000;
                }
                //关卡名称
                if (stateTimer > 0)
                {
                    drawOutlinedText (g,stageTitles[stageIndex],
                    0x00ffffff, color,0x46,100,0x14,titleFont);
                }
                break;
            case 0x05:
                //开始界面
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, screenHeight);
                
                g.drawImage (bannerImage, screenWidth - bannerImage.getWidth()
                        >> 1, 0, 0x14);
                if (stateTimer > 5)
                {
                    drawOutlinedText (g, pressAnyKey, 0x00ffffff, 0x58f8, (screenWidth>>1) - 33,
                        screenHeight - 0x13, 0x14,smallFont);
                }
                break;
            case 0x09:
                //游戏描述
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, screenHeight);
                g.setColor (0x00ffffff);
                g.drawRect (1, 1, screenWidth -3, screenHeight -3);
                g.setColor (0x00ffffff);
                g.setFont (smallFont);
                // drawWrappedText both draws the help text from line menuCursor and reports
                // whether more remains. With nothing more below, a back label is drawn; otherwise
                // a blinking down-pointer is drawn.
                textComplete = drawWrappedText(g, textBounds,
        storyText, smallFont, menuCursor);
                if(!textComplete)
                {
                    drawOutlinedText (g, "\u8fd4\u56de",
        0x00ffffff, 0x58f8,(screenWidth-0x23), screenHeight -
                0x14, 0x14,smallFont);
                }
                else
                {
                    if (stateTimer == 0)
                    {
                        drawPointer(g,0x73,0xd7);
                    }
                }
                break;
            case 0x02:
                //渲染下一关
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, screenHeight);
                // Shows the stage number counted from 1.
                drawOutlinedText (g, "\u7b2c "+String.valueOf(stageIndex+1)+" \u5173",
        0x00ffffff, 0x58f8,0x3e,0x14,0x14,titleFont);
                // animTick animates the player here; rect[4] is always 0 from getFrameRect, so the
                // x stays at 45.
                sourceRect = getFrameRect(0,animTick);
                drawClippedSprite (g,(0x2d-sourceRect[4]),0x3c,
                    sourceRect[0], 0, sourceRect[2], sourceRect[3],
                        playerImages[0]);
                break;
            case 0x03:
                //加载  
                g.setColor (0xffffff);
                g.fillRect (0, 0, screenWidth, screenHeight);
                g.setColor (0x0);
                g.drawString ("\u52a0\u8f7d\u4e2d...", 38, 80, 0x14);
                g.setColor (0x0);
                // The loading bar is a 100-px frame filled at 2 px per stateTimer unit.
                g.drawRect (38, 100, 100, 12);
                g.fillRect (38, 100, 2 * stateTimer, 12);
                break;
            case 0x04:
                //渲染开头的图片
                g.setColor (0xffffff);
                g.fillRect (0, 0, screenWidth, screenHeight);
                g.drawImage (cloudImage, screenWidth - cloudImage.getWidth()
                        >> 1, screenHeight - cloudImage.getHeight()
                        >> 1, 0x14);
                break;
            case 0x0a:
                //渲染暂停画面
                drawFarBackground(g);
                drawGround(g);
                drawSceneryObjects(g);
                drawActors (g);               
                g.setColor (0x0);
                g.fillRect (0, 0, screenWidth, 24);
                g.setColor (0x0);
                g.fillRect (0, 196, screenWidth, 24);
                g.setColor (0x00ffffff);
                int offset = 34;
                // The last item's label gets a different left offset to stay centred, and the
                // music item gets one of two suffixes chosen by musicEnabled.
                if (menuCursor == 0x02)
                {
                    offset = 29;
                }
                drawArrows (g, 39, 214, 131, 214);
                if (menuCursor != 0x01)
                {
                    drawOutlinedText (g, pauseMenuLabels[menuCursor],
        0x00ffffff, 0x58f8, (screenWidth>>1) - offset,
        screenHeight -0x0014, 0x14,smallFont);
                }
                else if (musicEnabled)
                {
                    drawOutlinedText (g, (pauseMenuLabels[menuCursor] + " \u5f00"),
        0x00ffffff, 0x58f8, (screenWidth>>1) - offset,
        screenHeight -0x0014, 0x14,smallFont);
                }
                else{
                    drawOutlinedText (g,(pauseMenuLabels[menuCursor] + " \u5173"),
        0x00ffffff, 0x58f8, (screenWidth>>1) - offset,
        screenHeight -0x0014, 0x14,smallFont);
                }
                break;
            default:
                break;
        }
    }
    
    //摇杆向上移动
    public void moveMenuUp (int limit, int wrapTo)
    {
        // Steps down, wrapping from limit to wrapTo.
        menuCursor = menuCursor != limit ? (menuCursor-1):wrapTo;
    }
    //摇杆向下移动
    public void moveMenuDown (int limit, int wrapTo)
    {
        // Steps up, wrapping from limit to wrapTo; with (2, 0) the three-item menus go 0, 1, 2, 0.
        menuCursor = menuCursor != limit ? (menuCursor+1):wrapTo;
    }
    
    //绘制文本阴影
    public static void drawOutlinedText (Graphics g, String text, int color, int outlineColor,
                int x, int y, int anchor, Font font)
    {
        // Draws the text four times in the outline colour, shifted 1 px left, right, up and down,
        // then once in the main colour on top, giving a 1-px border. The font is set first so all
        // five copies use it.
        g.setFont (font);
        g.setColor (outlineColor);
        g.drawString (text, x - 0x1, y, anchor);
        g.drawString (text, x + 0x1, y, anchor);
        g.drawString (text, x, y - 0x1, anchor);
        g.drawString (text, x, y + 0x1, anchor);
        g.setColor (color);
        g.drawString (text, x, y, anchor);
    }
    
    
    public void drawPointer (Graphics g, int x, int y)
    {
        // A small down-pointing triangle built from rows 7, 5, 3 and 1 px wide.
        g.setColor (0x000058f8);
        g.drawLine (x, y, x + 0x6, y);
        g.drawLine (x + 0x1, y + 0x1, x + 0x5, y + 0x1);
        g.drawLine (x + 0x2, y + 0x2, x + 0x4, y + 0x2);
        g.drawLine (x + 0x3, y + 0x3, x + 0x3, y + 0x3);
        
    }
    
    /*绘制背景建筑
     *@ param g 
     */
    public void drawSceneryObjects (Graphics g)
    {
        // Each entry in the stage's tileIndices row picks a tile image, and sceneryX and sceneryY
        // give its position at the same index. Tiles off screen horizontally are skipped by
        // isOnScreen.
        int i = 0;
        while (i < tileIndices[stageIndex].length)
        {
            if (isOnScreen(sceneryX[stageIndex][i]- cameraX, 0
                    , (tileImages[tileIndices[stageIndex][i]]).getWidth()
                    , (tileImages[tileIndices[stageIndex][i]]).getHeight()))
            {
                g.drawImage (tileImages[tileIndices[stageIndex][i]],
                    sceneryX[stageIndex][i]- cameraX, sceneryY[stageIndex][i],
                    0x14);
            }
            i++;
        }
    }
    
    /*绘制地面
     */
    public void drawGround (Graphics g)
    {
        // The ground tile per stage is image 1, 6 or 15. j is how far the first tile is scrolled
        // past the left edge, and k + 1 copies cover the width. A 64-px tile gives k = 3, so four
        // copies cover 256 px, enough for 176 plus a 63-px shift. The tiles sit on the screen's
        // bottom edge.
        int[] groundIndex={1,6,15};
        int i = groundIndex[stageIndex];
        int j = cameraX % tileImages[i].getWidth();
        int k = screenWidth / tileImages[i].getWidth()+1;
        for (int l=0; l<=k; l++)
        {
            g.drawImage (tileImages[i],l*
                (tileImages[i]).getWidth()-j,
                screenHeight-
                (tileImages[i]).getHeight(),0x14);
        }
    }
    
    /*绘制星空
     */
    public void drawStarfield (Graphics g)
    {
        // One star per 10 by 10 cell at a random spot, rerolled every frame so the field twinkles.
        for (int y = 0; y < screenHeight; y += 10)
        {
            for (int x = 0; x < screenWidth; x += 10)
            {
                drawStar (g, x+(random.nextInt()>>>1)%10,
                y+(random.nextInt()>>>1)%10);
            }
        }
    }
    
    //绘制星星
    public void drawStar (Graphics g, int x, int y)
    {
        // One star in 5 is a 2 by 2 square, one in 5 a small cross, and the rest single pixels.
        int j= (random.nextInt() >>>1) % 5;
        if (j==0)
        {
            g.setColor (0xffffff);
            g.fillRect (x, y, 2, 2);
        }
        else if (j==1)
        {
            g.setColor (0xffffff);
            g.drawLine (x, y, x, y+ 2);
            g.drawLine (x - 1, y + 1, x+ 1, y + 1);
        }
        else
        {
            g.setColor (0xffffff);
            g.fillRect (x, y, 1, 1);
        }
    }
    //绘制雨
    public void drawRain (Graphics g)
    {
        int j;
        // One streak per 35 by 35 cell at a random spot, 6 to 10 steps long, rerolled every frame.
        for (int y=0; y<screenHeight; y+=35)
        {
            for (int x=0; x<screenWidth; x+=35)
            {
                j=6+((random.nextInt()>>>1)%5);
                drawRainStreak (g,
                x+(random.nextInt()>>>1)%35,
                    y+(random.nextInt()>>>1)%35,
                j);
            }
        }
    }
    
    //绘制一条渐变的雨丝
    public void drawRainStreak (Graphics g, int x, int y, int length)
    {
        // Each step moves 1 px left and 2 px down and draws a 2-px segment in a brighter grey: 40
        // plus 20 per step. A 10-step streak therefore runs from 40 to 220, within the 255 limit.
        for (int i = 0; i < length; i++)
        {
            g.setColor ((0x28+(i*0x14)),(0x28+(i*0x14)),(0x28+(i*0x14)));
            g.drawLine (x-i, y+(i<<1), x-i, y+(i<<1) + 1);
        }
    }
    
    
    
    //绘制远处的背景
    public void drawFarBackground(Graphics g)
    {
        // The far layer per stage is image 3, 9 or 9, scrolled at one sixth of the camera speed
        // for parallax. For example, cameraX 600 on a 128-px image gives an offset of 100 mod 128
        // = 100. It is drawn 14 px above the top edge.
        int[] farIndex={3,9,9};
        int i = farIndex[stageIndex];
        int j= (cameraX/6)%(tileImages[i]).getWidth();
        int k = screenWidth/tileImages[i].getWidth()+1;
        for (int l=0; l<=k; l++)
        {
            g.drawImage (tileImages[i],
                (l*(tileImages[i]).getWidth()-j),
                -0x0000000e,0x14);
        }
    }
    
    //绘制能变形的图形
    public void drawImageTransformed (Graphics g,
                    Image image, int x, int y, int transform)
    {
        // The last argument of DirectGraphics.drawImage is the manipulation, and 0x2000 is its
        // horizontal flip; transform is passed as the anchor.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics (g);
        directGraphics.drawImage (image, x, y, transform, 0x2000);
    }
    
    //世界坐标转屏幕X
    public int toScreenX (int x)
    {
        // World x minus camera x; an actor at 700 with cameraX 650 draws at 50.
        return x -cameraX;
    }
    
    //绘制截取精灵
    public void drawClippedSprite (Graphics g, int destX,
                int destY, int sourceX, int sourceY,
                int sourceWidth, int sourceHeight,
                    Image sourceImage)
    {
        // Clips to the destination rectangle and draws the whole sheet shifted so the source
        // rectangle lands there. A frame at sheet x 64 drawn at 40 places the sheet at -24. The
        // clip is then reset to the full screen for later drawing.
        if (isOnScreen( destX, destY, sourceWidth,
                sourceHeight))
        {
            g.setClip (destX, destY, sourceWidth, sourceHeight);
            g.clipRect (destX, destY, sourceWidth, sourceHeight);
            g.drawImage (sourceImage, destX - sourceX, destY
                    - sourceY,0x14);
            
            g.setClip (0, 0, screenWidth, screenHeight);
            g.clipRect (0, 0, screenWidth, screenHeight);
        }
    }
    
    //绘制剪切图像
    public void drawClippedImageDirect (Graphics g, int destX,
                int destY, int sourceX, int sourceY,
                int sourceWidth, int sourceHeight,
                    Image sourceImage)
    {
        
        if (isOnScreen( destX, destY, sourceWidth,
        sourceHeight))
        {
            // A horizontal flip mirrors the sheet, so source column sourceX ends up width -
            // sourceX - sourceWidth from the flipped sheet's left. With a 1715-px sheet and a
            // 62-px frame at 64, that is 1589, and drawing at destX - 1589 puts the mirrored frame
            // inside the clip.
            int width = sourceImage.getWidth();
            int regionX = width - sourceX - sourceWidth;
            g.setClip (destX, destY, sourceWidth, sourceHeight);
            g.clipRect (destX, destY, sourceWidth, sourceHeight);
            DirectUtils.getDirectGraphics (g).drawImage (sourceImage, destX
                    - regionX, destY - sourceY, 0x14,
                        0x2000);
            
            g.setClip (0, 0, screenWidth, screenHeight);
            g.clipRect (0, 0, screenWidth, screenHeight);
        }
    }
    //绘制图块帧
    public void drawTiledFrame (Graphics g, int destX, int destY,
                int frameWidth, int frameHeight, int frame,
                    Image tileImage)
    {
        if (isOnScreen( destX, destY, frameWidth, frameHeight))
        {
            // Cells are numbered row by row. With a 100-px sheet and 25-px cells there are 4
            // columns, so frame 5 is column 1, row 1, and the sheet is shifted by 25 px both ways.
            int columns = tileImage.getWidth()/frameWidth;
            g.setClip (destX, destY, frameWidth, frameHeight);
            g.clipRect (destX, destY, frameWidth, frameHeight);
            g.drawImage (tileImage, destX-(frame%columns)*frameWidth,
                destY-(frame/columns)*frameHeight, 0x14);
            g.setClip (0, 0, screenWidth, screenHeight);
            g.clipRect (0, 0, screenWidth, screenHeight);
        }
    }
    
    //绘制翻转帧
    public void drawFlippedFrame (Graphics g, int destX, int destY,
                int frameWidth, int frameHeight, int frame,
                    Image tileImage)
    {
        if (isOnScreen(destX, destY, frameWidth,
            frameHeight))
        {
            int columns = tileImage.getWidth()/ frameWidth;
            int sourceX = destX-(frame%columns)*frameWidth;
            int sourceY = destY-(frame/columns)*frameHeight;
            g.setClip (destX, destY, frameWidth, frameHeight);
            g.clipRect (destX, destY, frameWidth, frameHeight);
            DirectUtils.getDirectGraphics (g).drawImage (tileImage, destX+
                    frameWidth + (destX - sourceX), sourceY,
                        24, 0x2000);
            g.setClip (0, 0, screenWidth, screenHeight);
            g.clipRect (0, 0, screenWidth, screenHeight);
        }
    }
    
    //判断参数是否在显示屏中
    public boolean isOnScreen (int destX, int destY,
                    int sourceWidth, int sourceHeight)
    {
        // Only the horizontal span is tested: the result is true when any of destX..destX + width
        // falls within 0..screenWidth inclusive. The vertical arguments do not change it.
        if (((destX+ sourceWidth)>= 0)&&
        (destX<= screenWidth))
        {
            return true;
        }
        return false;
    }
    
    //按深度顺序绘制角色
    public void drawActors (Graphics g)
    {
        // The ground line per stage is 122, 116 or 118. A sprite's bottom is drawn at groundY +
        // posZ + posY, so greater depth draws lower on screen.
        int groundY=0x7a;
        int sheet = 0;
        int[] sourceRect = {0, 0, 0, 0, 0};
        if (stageIndex == 1)
        {
            groundY = 0x74;
        }
        else if (stageIndex == 2)
        {
            groundY = 0x76;
        }
        // Drawing by ascending posZ paints nearer actors over farther ones. Actors with posZ
        // outside 0..119, or with visible false, are not drawn.
        for (int depth = 0; depth < 0x78; depth++)
        {
            int i3=0;
            while ( i3 < actors.length)
            {
                if ((actors[i3].state!= -1)&&
                        (actors[i3].posZ == depth)&&
                            (actors[i3].visible))
                {         
                    // The sheet is the absolute type, so a negative type uses the same frameBounds
                    // row and image as its positive value.
                    sheet =Math.abs(actors[i3].type);
                    sourceRect = getFrameRect(sheet,
                        actors[i3].getFrameIndex());
                    if (actors[i3].facing == 0x01)
                    {
                        drawClippedSprite (g, 
                        toScreenX (actors[i3].posX)
                        -sourceRect[4], actors[i3].posZ-
                        sourceRect[3]+
                        actors[i3].posY + groundY,
                        sourceRect[0], 0, sourceRect[2],
                        sourceRect[3], playerImages[sheet]);
                    }
                    else{
                        // Left-facing actors are drawn mirrored and shifted by the frame width
                        // minus the actor's, so the sprite stays over the same collision box.
                        drawClippedImageDirect (g, 
                            toScreenX (actors[i3].posX)
                        -(sourceRect[2]-actors[i3].width)
                        +sourceRect[4],
                        actors[i3].posZ-sourceRect[3]
                        +actors[i3].posY+groundY, sourceRect[0], 0,
                        sourceRect[2], sourceRect[3],
                        playerImages[sheet]);
                    }
                    // Small health bars appear only over actors with a type above 0, in state 2 or
                    // 3, and without the mirrored flag.
                    if ((actors[i3].type>0) &&
                    ((actors[i3].state ==2)||
                    (actors[i3].state ==3)) &&
                    (!actors[i3].mirrored))
                    {
                        drawBar (g, toScreenX (actors[i3].posX),
                            (actors[i3].posZ-sourceRect[3]+
                            actors[i3].posY) + groundY,20,actors[i3].health,
                                actors[i3].maxHealth);
                    }      
                }
                i3++;
            }
        }
    }  
    
    //判断和画换行文本
    /*按'&'和区域宽度换行绘制文本，从第from行开始；
     *文本超出区域高度时返回true
     */
    public boolean drawWrappedText (Graphics g, int[] bounds, String text,
                Font font, int from)
    {
        int start = 0;
        int end = 0;
        int row = 0;
        int lineHeight = font.getHeight() + 5;
        do
        {
            if ((end == text.length())||(text.charAt(end) == '&') ||
                    (font.stringWidth( text.substring(start, end))>=(bounds[2]-bounds[0])) )
            {
                // Returns true as soon as a line to be drawn would start at or below the box
                // bottom, meaning text remains. A false result means everything from from onward
                // fit.
                if (lineHeight * (row- from) >= (bounds[3] - bounds[1]))
                {
                    return true;
                }
                if (row - from >= 0)
                {
                    // Draws the outline as four 1-px shifted copies, then the white text on top,
                    // as drawOutlinedText does.
                    g.setColor (0x58f8);
                    g.drawString (text.substring(start, end),bounds[0]-1,
                                    bounds[1] + lineHeight * (row - from), 0x14);
                    
                    g.drawString (text.substring(start, end),bounds[0]+1,
                                    bounds[1] + lineHeight * (row - from), 0x14);
                    
                    g.drawString (text.substring(start, end), bounds[0],
                                    (bounds[1] + lineHeight * (row - from))-1, 0x14);
                
                    g.drawString (text.substring(start, end), bounds[0],
                                    (bounds[1] + lineHeight * (row - from))+1, 0x14);
                
                    
                    g.setColor (0xffffff);
                    g.drawString (text.substring(start, end),bounds[0],
                                    (bounds[1] + lineHeight * (row - from)), 0x14);
                }
                row++;
                // An '&' is stepped over so it never shows, while a width break keeps the current
                // character for the next line.
                if(end != text.length()&&
                (text.charAt(end) == '&'))
                {
                    end++;
                    start = end;
                }
                else
                {
                    start = end;
                }
            }
            end++;
        }
        while (end <= text.length());
        return false;
    }
    
    public void hideNotify()
    {
        // When hidden during play, the game switches to the pause menu and keeps ticking; on any
        // other screen the loop stops updating until showNotify.
        if (screenState==1)
        {   
            screenState=10;
    
        }
        else
        {
            running=false;
        }
        // Clears all key masks so that keys held when the canvas was hidden do not stay set.
        pressedKeys=0;
        prevKeys=0;
        keyState=0;
        
        // Records whether music was on so showNotify can restart it.
        if(musicEnabled)
        {
            musicResume=0;
            stopMusic ();
        }
        else
        {
            musicResume=-1;
        }
    }
    
    public void showNotify()
    {
        // Restarts the loop and, if hideNotify stopped the music, plays it again on a loop. During
        // play the game stays on the pause menu until the player resumes.
        if (running==false)
        {
            running=true;
        }
        if (musicResume!=-1)
        {
            playMusic (-1);
            musicResume=-1;
        }
    }
    public void emptyHook() {}
    
    public static int[] getFrameRect (int actorType, int phase)
    {
        // frameBounds rows hold the frame height first, then the x edges of each frame on the
        // sheet, so frame n spans entries n+1 to n+2. Type 0, frame 0 runs from 0 to 64, with
        // width 64 and height 75. Entry 4 of the result is always 0.
        int[] rect = new int[5];
        rect[0] = frameBounds[actorType][phase + 1];
        rect[1] = frameBounds[actorType][phase + 2];
        rect[2] = rect[1] - rect[0];
        rect[3] = frameBounds[actorType][0];
        rect[4] = 0;
        return rect;
   }
    
    /*读取资源中的数据块
     *@param skip 跳过的字节数
     *@return 数据，失败时为null
     */
    public byte[] readResourceBytes (String resourceName, int skip)
    {
        try
        {
            // The layout is skip bytes, a 4-byte big-endian length, then the data; length bytes 00
            // 00 01 2C give a 300-byte array. Any exception prints its trace and returns null.
            InputStream is = getClass().
                        getResourceAsStream ("/res/"+resourceName);
            is.skip (skip);
            byte[] data = new byte[((is.read() & 0xff)<<0x18)|((is.read() & 0xff)<<0x10)|
                                ((is.read() & 0xff)<<0x08)|(is.read() & 0xff)];
            
            is.read (data, 0, data.length);
            is.close ();
            is = null;
            System.gc ();
            return data;
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();
            System.gc ();
            return null;
        }
    }
    
    public Image loadImageFromResource (String imageName, int skip)
    {
        // Reads the same layout as readResourceBytes and then decodes the bytes with
        // Image.createImage. A failure while reading returns null.
        InputStream is = null;
        byte[] data =  new byte[0];
        try
        {
            is = getClass ().
                        getResourceAsStream ("/res/"+imageName);
            is.skip (skip);
            data = new byte[((is.read() & 0xff)<<0x18)|((is.read() & 0xff)<<0x10)|
                            ((is.read() & 0xff)<<0x08)|(is.read() & 0xff)];
                                
            
            is.read (data, 0, data.length);
            is.close ();
            is = null;
            System.gc ();
        }
        catch (Exception ex)
        {
            is = null;
            ex.printStackTrace ();
            System.gc ();
            
            return null;
        }
        return Image.createImage (data, 0, data.length);
    }
    
    //运行
    public void run()
    {
        long targetTime;
        while (screenState!=0)
        {
            // Each frame is timed from its start. After updating and painting, the thread yields
            // and then spins until 50 ms have passed, so frames run at most 20 per second; a slow
            // frame simply starts the next one late.
            targetTime= System.currentTimeMillis ()+
                    50;
            // While running is false, the loop keeps its 50-ms beat but does no work, so
            // showNotify can resume it.
            if (running)
            {
                readKeys ();
                updateGame ();
                {
                    // serviceRepaints waits until paint has finished, so the next update does not
                    // start while this frame is still being drawn.
                    repaint ();
                    serviceRepaints ();
                }
            }
      
            Thread.yield ();
            do
                {}
                while (targetTime>System.currentTimeMillis ());
        }
        // Destroying the app hides the canvas, and hideNotify stops the music, so the player is
        // closed only after that: a closed player refuses stop.
        Main.instance.destroyApp (true);    
        if (musicPlayer!= null)
        {
            musicPlayer.close ();
        }
    }
      
}
