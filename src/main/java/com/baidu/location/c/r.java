package com.baidu.location.c;

class r extends Thread {

    final q.a task;

    r(q.a task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        q.access$3200(task.h, task.g);
    }
}
