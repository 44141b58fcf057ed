/*
 * Holds one task's type, subtype, timestamp and progress fields, plus static tables and helpers
 * that map between a flat index and a type/subtype pair. Indices below 13 map to type 0, 13 to 27
 * to type 1, 28 to 36 to type 2, and 37 and above to type 3, with the subtype being the offset
 * inside that band. computeSlot reverses this mapping. isValidPair accepts a fixed set of pairs,
 * and canPerform applies it to the record.
 */
import java.util.Date;

public final class TaskRecord {
    public byte subtype;
    public byte type;
    public Date timestamp;
    public int elapsed;
    public boolean done;
    public byte state;
    public int counter;
    public static final String[] shortNames = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    public static final String[] descriptions = new String[]{"利用你灵活的头脑去干掉敌人！", "一杯酒，欢乐时光不可少！", "仍在雨中高歌？这儿有你的麦克风！", "可以给我最近首映式的电影票吗？", "所有小丑和动物都在红地毯等你！", "", "令人流连忘返的主题公园！", "", "", "", "男女老幼都爱玩的保龄运动！", "惊险刺激的摩天轮！", "在最高处君临天下！", "", "甜到心里面去！", "书中自有黄金屋", "宠爱你的宠物！", "新鲜出炉的面包哦！", "24小时为您服务！", "最新唱片现已上市", "发挥你的运动潜能！", "", "想弄个最新潮发型吗？", "数码相机大甩卖！", "", "所有名牌云集于此！", "", "各地时事新闻云集于此!", "美味！三文鱼新鲜运到！", "", "", "鱼翅汤拉面哦！", "赶时间？吃个又快又便宜的快餐吧！", "各地美食共冶一炉","各式海鲜，应有尽有！","香炸可口的炸薯条！！", "", "环境清新，逛得开心", "天然的香精哦！", "绿化生活，由你做起！", "逛累了不要紧，来这里歇歇！","不要随地乱扔垃圾哦！", "", "有路标就不会迷路了","喜欢游泳的你在这里真是如鱼得水","欢迎爱好运动的人士光临！","到公园散散步吧！"};
    public static final byte[] placeholderBytes = new byte[]{};
    public static final byte[] reservedBytes = new byte[0];
    public static final int[] reservedInts = new int[0];
    public static final int[] reservedIntsB = new int[0];
    public static final int[] reservedIntsC = new int[0];
    public static final byte[] reservedBytesB = new byte[0];
    /**
     * maxCounts and minCounts have 47 entries each, the count of indices 0 to 46; index 46 maps to
     * type 3, subtype 9.
     */
    public static final byte[] maxCounts = new byte[]{2,2,2,2,3, 4,3,3,2,2, 2,3,3,2,2, 2,2,2,2,2, 2,2,2,2,2, 3,2,1,2,2, 2,2,2,3,2, 2,2,1,1,1, 1,1,1,1,2, 1,3};
    public static final byte[] minCounts = new byte[]{2,2,2,2,3, 4,2,2,2,2, 2,2,2,2,2, 2,2,2,2,2, 2,2,2,2,2, 3,2,2,2,2, 2,2,2,3,2, 2,4,0,0,0, 0,0,0,0,2, 0,3};

    /**
     * Splits a flat index; for example, 30 gives type 2 (since 30 is at least 28) and subtype 30 -
     * 28 = 2.
     */
    public TaskRecord(byte type, Date timestamp) {
        this.type = typeOf(type);
        this.subtype = subtypeOf(type);
        setTimestamp(timestamp);
    }

    /**
     * The pair is stored as given, without any range check.
     */
    public TaskRecord(byte type, byte subtype, Date timestamp) {
        this.type = type;
        this.subtype = subtype;
        setTimestamp(timestamp);
    }

    /**
     * Resets progress for a new timestamp: elapsed becomes 0, done becomes false, and state is 2
     * for type 3 but 0 for every other type.
     */
    private void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        this.elapsed = 0;
        this.done = false;

        if (this.type == 3) {
            this.state = 2;
        } else {
            this.state = 0;
        }
    }

    public final boolean canPerform() {
        return isValidPair(type, subtype);
    }

    public final int getSlot() {
        return computeSlot(type, subtype);
    }

    public static final int computeSlot(byte type, byte subtype) {
        int slot = 0;
        // Type 0 and any type outside 1 to 3 fall through with base 0; for example, type 2 with
        // subtype 2 gives 28 + 2 = 30, the index from the constructor example.
        switch (type) {
            case 1:
                slot = 13;
                break;
            case 2:
                slot = 28;
                break;
            case 3:
                slot = 37;
        }
        return slot + subtype;
    }

    public static final byte typeOf(int index) {
        // Negative indices also fall into type 0.
        if (index < 13) {
            return 0;
        } else if (index < 28) {
            return 1;
        } else if (index < 37) {
            return 2;
        }
        return 3;
    }

    public static final byte subtypeOf(int index){
        byte num = 0;
        if(index<13){
            num = (byte)index;
        }else if(index<28){
            num = (byte)(index-13);
        }else if(index<37){
            num = (byte)(index-28);
        }else {
            // No upper cap applies here, so index 50 gives subtype 13.
            num = (byte)(index-37);
        }

        return num;
    }

    public static final boolean isValidPair(byte type, byte subtype) {
        // True for exactly 11 pairs: type 0 with subtypes 4 to 8, 11 or 12; type 1 with 12 or 14;
        // and type 2 with 5 or 7.
        return type == 0 && subtype == 4 || type == 0 && subtype == 6 || type == 0 && subtype == 8 || type == 0 && subtype == 7 || type == 0 && subtype == 5 || type == 0 && subtype == 12 || type == 0 && subtype == 11 || type == 2 && subtype == 5 || type == 2 && subtype == 7 || type == 1 && subtype == 12 || type == 1 && subtype == 14;
    }
}
