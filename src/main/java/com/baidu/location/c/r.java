package com.baidu.location.c;

class r extends Thread {

    final q.a a_3;

    r(q.a task) {
        super();
        this.a_3 = task;
    }

    @Override
    public void run() {
        super.run();
        q.access$3200(a_3.h, a_3.g);
    }
}
