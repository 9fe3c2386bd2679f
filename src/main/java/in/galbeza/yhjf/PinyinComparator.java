/*
 * Orders DGetFriend objects by the pinyin string PingYinUtil derives from each name, using a
 * case-sensitive String.compareTo; any other element type throws ClassCastException.
 */
package in.galbeza.yhjf;

import in.galbeza.yhjf.dto.friend.DGetFriend;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        DGetFriend friend1 = (DGetFriend) o1;
        DGetFriend friend2 = (DGetFriend) o2;
        String name1 = friend1.getName();
        String name2 = friend2.getName();
        String pinyin1 = PingYinUtil.getPingYin(name1);
        String pinyin2 = PingYinUtil.getPingYin(name2);
        //获取两个类对象的用于比较的name变量
        return pinyin1.compareTo(pinyin2);//实现对象比较的方法compareTo
    }
}
