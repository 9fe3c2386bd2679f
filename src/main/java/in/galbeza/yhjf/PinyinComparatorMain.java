package in.galbeza.yhjf;

import in.galbeza.yhjf.dto.friend.DUserFriend;

import java.util.Comparator;

public class PinyinComparatorMain implements Comparator {

    public int compare(Object o1, Object o2) {
        DUserFriend friend1 = (DUserFriend) o1;
        DUserFriend friend2 = (DUserFriend) o2;
        String name1 = friend1.getNickName();
        String name2 = friend2.getNickName();
        // Uppercasing both keys makes the order ignore letter case, as the all lower-case pinyin
        // that PinyinComparator compares does.
        String pinyin1 = PingYinUtil.getPingYin(name1).toUpperCase();
        String pinyin2 = PingYinUtil.getPingYin(name2).toUpperCase();
        //获取两个类对象的用于比较的name变量
        return pinyin1.compareTo(pinyin2);//实现对象比较的方法compareTo
    }
}
