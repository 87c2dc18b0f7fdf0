/*
 * Abstract runnable task with a name and an integer priority, ordered so that sorting or a
 * priority queue puts higher priorities first.
 */
package app.task;

/**
 * 带优先级的任务: 优先级数值越大, 排序越靠前.
 * 构造时优先级为 0 则使用默认值 5.
 */

public abstract  class   PriorityTask implements Comparable<PriorityTask>, Runnable {
    private int priority = 0;
    private  String name;
    public PriorityTask(String name, int priority) {
        // A priority of 0 becomes 5, so no task starts at 0, though setPriority(0) can still set
        // it later.
        this.priority = priority == 0 ? 5 : priority;
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public int getPriority (){
        return priority;
    }

    public void setPriority(int priority){
        this.priority = priority ;
    }

    // 优先级高的任务排在前面, 优先级相同时视为相等
    @Override
    public int compareTo( PriorityTask p) {
        // The order is inverted: comparing priority 3 with 7 returns 1, so the task with 7 sorts
        // first.
        if (getPriority () < p.getPriority()) {
            return 1;
        } else if (getPriority() > p.getPriority()) {
            return -1;
        }
        return 0;
    }

    public PriorityTask(String name) {
        this.priority = 5;
        this.name = name;
    }
}
